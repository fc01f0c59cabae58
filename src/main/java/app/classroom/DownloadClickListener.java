/*
 * Handles a tap on a lecture row's download button. It builds a download task for the lecture's
 * files that are not yet on disk and hands it to the shared download queue. The lecture name plus
 * " Materials" serves as the task title. A running or queued task with that title stops a second
 * request and shows a toast instead.
 */
package app.classroom;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.calc.DownloadQueue;
import app.calc.DownloadTask;
import app.calc.TestActionCallback;

import exam.ContentItem;
import exam.LectureItem;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * implements a click listener for download events
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final LectureViewHolder ownerHolder, holder;
    public final View downloadView;

    public DownloadClickListener(LectureViewHolder ownerHolder, LectureViewHolder holder, View downloadView) {
        this.ownerHolder = ownerHolder;
        this.holder = holder;
        this.downloadView = downloadView;
    }

    @Override
    public final void onClick(View view) {
        // The row position is read at click time, so the item is whatever the adapter currently
        // holds at that row.
        int index = holder.getAdapterPosition();
        LectureItem item = ownerHolder.adapter.items.get(index);
        String title = item.name + " Materials";

        /* a download with this title is already running or queued */
        DownloadTask current = DownloadQueue.current;
        // Duplicates are found by title alone, checking the running task first and then each
        // queued task.
        boolean inProgress = current != null && current.title.equals(title);
        if (!inProgress) {
            for (Object queued : DownloadQueue.queue) {
                if (title.equals(((DownloadTask) queued).title)) {
                    inProgress = true;
                    break;
                }
            }
        }
        if (inProgress) {
            Toast.makeText(view.getContext(), "Download In Progress", Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadTask task = new DownloadTask();
        task.title = item.name + " Materials";
        HashMap<String, String> files = new HashMap<String, String>();
        for (ContentItem topic : item.items) {
            // Only FILE-type topics whose local path does not exist are added, keyed by that path,
            // so files already on disk are not fetched again.
            if (topic.type.equalsIgnoreCase("FILE") && !new File(topic.getFilePath()).exists()) {
                String[] names = topic.topicPath.split(Pattern.quote(">"));
                // The label is the last ">" segment of topicPath, then " > ", then the topic
                // title; for example "Maths>Algebra" with title "Intro" gives "Algebra > Intro".
                files.put(topic.getFilePath(), (names.length == 0 ? "" : names[names.length - 1]) + " > " + topic.title);
            }
        }

        task.files = files;
        task.callback = new TestActionCallback(this, view, downloadView, 1);
        Toast.makeText(view.getContext(), "Download Started", Toast.LENGTH_SHORT).show();
        Context context = view.getContext();
        // The task is queued first, and then startNextDownload is asked to run the queue with this
        // context.
        DownloadQueue.queue.add(task);
        DownloadQueue.startNextDownload(context);
    }

}
