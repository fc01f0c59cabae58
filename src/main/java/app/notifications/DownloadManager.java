package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;

/**
 * Shows download progress notifications. Each one is known by the tag createNotification returns;
 * its holder in notifications is updated by the download, and dismiss removes it.
 */
public final class DownloadManager
{
  public static final String CHANNEL_ID = "downloads";
  public static DownloadManager instance = null;

  public final HashMap<String, NotificationHolder> notifications = new HashMap<>();
  public int lastId = 0;

  public static DownloadManager getInstance()
  {
    if(instance == null)
      instance = new DownloadManager();
    return instance;
  }

  public final String createNotification(Context context, String title)
  {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist from API 26; creating an existing one again changes nothing.
    if(Build.VERSION.SDK_INT >= 26)
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentTitle(title)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setProgress(100, 0, true);

    NotificationHolder holder = new NotificationHolder(builder, manager, ++lastId);
    String tag = "download_" + holder.notificationId;
    notifications.put(tag, holder);
    manager.notify(holder.notificationId, builder.build());
    return tag;
  }

  public final void dismiss(String tag)
  {
    NotificationHolder holder = notifications.remove(tag);
    if(holder != null)
      holder.notificationManager.cancel(holder.notificationId);
  }
}
