/*
 * Downloads every file of one DownloadTask and reports the outcome through the job's callback.
 * onPause does the work: for each local path it updates the notification's progress, creates
 * missing folders and fetches the file from the content server. It stops at the first failure,
 * leaving a StatusMessage in results[0]. onStop then dismisses the notification, passes that
 * status on and frees DownloadQueue for its next job.
 */
package app.calc;

import android.app.Notification;
import android.content.Context;

import app.math.LifecycleCallbacks;
import app.net.StatusMessage;
import app.notifications.DownloadManager;
import app.notifications.NotificationHolder;
import app.settings.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public final class FileDownloadTask implements LifecycleCallbacks
{
  @Override
  public final void onStart()
  {
  }

  @Override
  public final void onStop()
  {
    manager.dismiss(tag);

    StatusMessage finalStatus = results[0];
    // current is cleared before the callback runs, so the callback already sees no job as current.
    DownloadQueue.current = null;
    TestActionCallback callback = item.callback;
    if(callback != null)
      callback.onResult(finalStatus);
    // busy must be cleared before startNextDownload, which does nothing while it is set.
    DownloadQueue.busy = false;
    DownloadQueue.startNextDownload(context);
  }

  @Override
  public final void onPause()
  {
    int files_done = 0;

    for(Iterator<String> keys = item.files.keySet().iterator(); keys.hasNext();)
    {
      String path = keys.next();
      String url = (String) item.files.get(path);
      String message = "Downloading " + url;
      // Counted before this file, so with 4 files the bar shows 0, 25, 50 and 75 percent.
      // totalCount equals the map size, so it is never zero inside the loop.
      int total_percent = (files_done * 100 / totalCount);

      notificationHolder.builder.setContentInfo(message);
      notificationHolder.builder.setContentText(message);
      notificationHolder.builder.setProgress(100, total_percent, false);
      Notification notification = notificationHolder.builder.build();
      notificationHolder.notificationManager.notify(notificationHolder.notificationId, notification);

      files_done++;

      File dirs = (new File(path)).getParentFile();
      // Missing parent folders are made so that FileOutputStream can create the file.
      if(!dirs.exists()) dirs.mkdirs();

      String unifiedPath = path.replace("\\", "/");
      String sourcePath = AppSettings.APP_NAME;
      String updateServerUrl = AppSettings.buildBaseUrl(false);
      updateServerUrl =  updateServerUrl + "Files/";
      updateServerUrl =  updateServerUrl + "Content/";

      // The local content prefix is swapped for the server's Files/Content/ URL: prefix "/c/" and
      // path "/c/a/b.png" give base + "Files/Content/a/b.png". Both sides use forward slashes, as
      // the prefix is built that way.
      String fileUrl = unifiedPath.replace(localPrefix, updateServerUrl);

      boolean downloadResult = true;

      try
      {

        URL downloadUrl = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection)downloadUrl.openConnection();
        connection.setRequestMethod("GET");

        // Only an HTTP 200 response is saved; any other status counts as a failure.
        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
          try(InputStream inputStream = new BufferedInputStream(connection.getInputStream());
              FileOutputStream outputStream = new FileOutputStream(path))
          {
            byte buff[] = new byte[1024];
            int count = 0;

            // Copies in 1024-byte chunks until read returns -1; both streams close when the try
            // block ends.
            while ((count = inputStream.read(buff)) != -1)
              outputStream.write(buff, 0, count);
          }
        }
        else
          downloadResult = false;
      }
      catch(Exception ex)
      {
        downloadResult = false;
      }
      if(!downloadResult)
      {
        results[0] = new StatusMessage("Download failed when trying to download " + url, false);
        // The first failure stops the loop, so later files are not tried and the message names the
        // failing entry's URL.
        break;
      }
    }

    // A results[0] that is still null means no file failed, and that includes a job with no files.
    if(results[0] == null)
    {
      results[0] = new StatusMessage("Successfully downloaded " + item.title, true);
    }
  }

  public FileDownloadTask(DownloadTask item, NotificationHolder notificationHolder, int totalCount, String localPrefix, StatusMessage results[], DownloadManager manager, String tag, Context context)
  {
    this.item = item;
    this.notificationHolder = notificationHolder;
    this.totalCount = totalCount;
    this.localPrefix = localPrefix;
    this.results = results;
    this.manager = manager;
    this.tag = tag;
    this.context = context;
  }

  public final DownloadTask item;
  public final NotificationHolder notificationHolder;
  public final int totalCount;
  public final String localPrefix;
  public final StatusMessage results[];
  public final DownloadManager manager;
  public final String tag;
  public final Context context;
}
