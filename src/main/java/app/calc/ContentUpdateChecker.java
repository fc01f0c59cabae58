/*
 * Handles the server's answer to a content check and decides whether a content folder needs fresh
 * files. A failed response, or one without a data map, dismisses the notification named by tag and
 * gives the callback a failing StatusMessage. Otherwise the server's file_hash is compared with
 * the file_hash.txt kept in the folder. A missing or different file hands the download of
 * relative_path to a ResultSlipPresenter, which then owns the notification and the callback; a
 * match dismisses the notification and reports the content as up to date.
 */
package app.calc;

import android.content.Context;

import app.classroom.ContentCallback;
import app.math.ResultCallback;
import app.net.ApiResponse;
import app.net.StatusMessage;
import app.notifications.DownloadManager;
import app.settings.AppSettings;
import util.CommonUtils;

import java.io.File;
import java.util.Map;

public final class ContentUpdateChecker implements ResultCallback
{
  public ContentUpdateChecker(String tag, ContentCallback callback, String itemFolder, String title, Context context)
  {
    this.tag = tag;
    this.callback = callback;
    contentDir = itemFolder;
    displayName = title;
    this.context = context;
  }

  @Override
  public final void onResult(final Object result)
  {
    // The result must be an ApiResponse; any other object makes the cast throw.
    final ApiResponse apiResponse = (ApiResponse)result;

    if(!apiResponse.status)
    {
      DownloadManager.getInstance().dismiss(tag);

      if(callback != null)
        callback.onResult(new StatusMessage(apiResponse.message, false));

      return;
    }

    Map mapData = (Map)apiResponse.data.get("data");

    if(mapData == null)
    {
      DownloadManager.getInstance().dismiss(tag);

      if(callback != null)
        callback.onResult(new StatusMessage("Invalid data from server", false));

      return;
    }

    final String hash = mapData.get("file_hash").toString();
    File file = new File(AppSettings.contentFolder, contentDir +  "/file_hash.txt");

    if(!file.exists() || !FileUtil.readFileText(file).equals(hash))
    {
      String baseUrl = AppSettings.buildBaseUrl(false);
      baseUrl = baseUrl + "Files/Content/";

      Object relativePath = mapData.get("relative_path");

      String url = baseUrl + relativePath;

      ResultSlipPresenter handler = new ResultSlipPresenter(tag, callback, contentDir, file, hash, displayName);

      CommonUtils.downloadBytes(context, url, handler);
      return;
    }

    DownloadManager.getInstance().dismiss(tag);

    if(callback != null)
      callback.onResult(new StatusMessage(displayName + " is up to date.", true));
  }

  public final String tag;
  public final ResultCallback callback;
  public final String contentDir;
  public final String displayName;
  public final Context context;
}
