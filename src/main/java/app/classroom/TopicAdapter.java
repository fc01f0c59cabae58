/*
 * Shows a LectureSession's topics, one row per subjectKeys entry, each listing its content items
 * as material rows with an icon, a completion level and a mark on the current item. Keys are
 * ">"-separated paths: the last segment is the topic name and the earlier ones form the unit line.
 * Material rows are rebuilt on every bind, and each carries its ContentItem as a tag plus a click
 * listener bound to the row's holder.
 */
package app.classroom;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.TargetResultCallback;
import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import util.CommonUtils;
import bottomsheet.NavigationClickListener;
import com.zenvotro.nicev.NoteProgressIndicator;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import exam.ContentItem;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class TopicAdapter extends RecyclerView.Adapter {

    /**
     * Supplies subjectKeys, itemsByKey and the per-item tables that binding reads.
     */
    public final LectureSession controller;
    public final ResultCallback listener;

    public TopicAdapter(LectureSession controller, TargetResultCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return controller.subjectKeys.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {

        TopicViewHolder viewHolder = (TopicViewHolder) vh;
        String topicKey = controller.subjectKeys.get(pos);

        String regex = Pattern.quote(">");
        // split takes a regex, so the separator is quoted. Example: "Physics>Mechanics>Motion"
        // gives the name "Motion" and the unit "Physics > Mechanics"; "Motion" alone leaves the
        // unit empty and hidden.
        String[] subjects = topicKey.split(regex);
        String name = subjects[subjects.length - 1];
        String unit = "";

        if(subjects.length > 1) {
            unit = subjects[0];
            for (int i = 1; i <subjects.length - 1; i++) {
                unit = unit + " > " + subjects[i];
            }
        }

        viewHolder.unitView.setText(unit);
        viewHolder.unitView.setVisibility(unit.length()==0? View.GONE : View.VISIBLE);
        viewHolder.topicView.setText(name);

        List<ContentItem> materialLinks = controller.itemsByKey.get(topicKey);
        LinearLayout container = viewHolder.container;
        // Recycled holders still hold the previous topic's rows, so the container is emptied
        // first.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        for (ContentItem item : materialLinks) {

            // Reached through the holder's adapter, which is this adapter; the table is keyed by
            // ContentItem.
            LectureActivityTable rep = viewHolder.adapter.controller.tables.get(item);
            View view = inflater.inflate(R.layout.lecture_topic_adapter_material, container, false);
            TextView nameTextView = view.findViewById(R.id.name_box);
            NoteProgressIndicator mainIndicator = view.findViewById(R.id.indicator);
            TextView selectBar = view.findViewById(R.id.focus_bar);

            String type = item.type;
            // Non-TEST items get an icon by file extension, while TEST items use the shared test
            // icon; both paths load the icon tables first if needed.
            if(!type.equalsIgnoreCase("TEST")) {
                String ext = item.fileAttribute.FileExtension;
                if (DialogHelper.extensionIcons == null) {
                    DialogHelper.loadIcons();
                }
                // pick the icon whose extension list contains this file's extension
                Bitmap icon = null;
                // extensionIcons maps each bitmap to an array of extensions, and the first match
                // in key iteration order wins; with no match, the generic file icon is decoded on
                // each bind.
                Iterator iterator = DialogHelper.extensionIcons.keySet().iterator();
                while (iterator.hasNext()) {
                    Bitmap candidate = (Bitmap) iterator.next();
                    if (CommonUtils.arrayContains((String[]) DialogHelper.extensionIcons.get(candidate), ext)) {
                        icon = candidate;
                        break;
                    }
                }
                if (icon == null) {
                    icon = DialogHelper.decodeDrawable(AppController.getInstance().getApplicationContext(), R.drawable.file_file);
                }
                mainIndicator.setIcon(icon);
            }
            else {
                if (DialogHelper.extensionIcons == null) {
                    DialogHelper.loadIcons();
                }
                Bitmap icon = DialogHelper.testIcon;
                mainIndicator.setIcon(icon);
            }

            // CompletionLevel is a percentage, scaled to the 0–1 level the indicator takes.
            mainIndicator.setCompletionLevel((float) rep.CompletionLevel / 100);
            // INVISIBLE rather than GONE keeps the bar's space, so rows stay aligned whether or
            // not the item is current.
            selectBar.setVisibility(item.subject.getCurrent().equals(item)? View.VISIBLE : View.INVISIBLE);

            nameTextView.setText(item.title);
            container.addView(view);
            // The tag lets the click listener recover which item was tapped.
            view.setTag(item);

            view.setOnClickListener(new NavigationClickListener(11, viewHolder));

        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lecture_topic_adapter, parent, false);
        return new TopicViewHolder(this, view);
    }

}
