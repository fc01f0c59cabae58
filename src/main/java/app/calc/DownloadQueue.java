/*
 * Runs queued DownloadTask jobs one at a time, oldest first. startNextDownload does nothing while
 * busy or with an empty queue. Otherwise it takes the head, marks it current, opens a notification
 * and runs a FileDownloadTask through a TaskRunner. That task clears busy and calls
 * startNextDownload again when it stops, so the queue drains itself.
 */
package app.calc;

import android.content.Context;

import app.net.StatusMessage;
import app.notifications.DownloadManager;
import app.notifications.NotificationHolder;
import app.settings.AppSettings;
import app.tasks.TaskRunner;

import java.util.ArrayList;

public abstract class DownloadQueue
{
  public static void startNextDownload(Context context)
  {
    if(!busy && queue.size() != 0)
    {
      busy = true;
      DownloadTask task = (DownloadTask)queue.get(0);
      queue.remove(0);
      current = task;

      DownloadManager dm = DownloadManager.getInstance();
      String tag = dm.createNotification(context, "Downloading " + task.title);
      NotificationHolder holder = (NotificationHolder)dm.notifications.get(tag);
      String prefix = AppSettings.contentFolder.replace("\\", "/") + "/";
      // One-slot holder the download task fills with its final status.
      StatusMessage[] result = new StatusMessage[1];
      int totalCount = task.files.size();
      TaskRunner runner = new TaskRunner(2, new FileDownloadTask(task,  holder, totalCount, prefix, result, dm, tag, context));
      runner.execute();
    }
  }
  public static final ArrayList queue = new ArrayList();
  public static boolean busy = false;
  public static DownloadTask current = null;
}
