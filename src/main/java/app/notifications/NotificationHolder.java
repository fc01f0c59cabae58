package app.notifications;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

/**
 * One download notification: the builder its updates go through, the manager that posts them and
 * the id they are posted under.
 */
public final class NotificationHolder
{
  public final NotificationCompat.Builder builder;
  public final NotificationManager notificationManager;
  public final int notificationId;

  public NotificationHolder(NotificationCompat.Builder builder, NotificationManager notificationManager, int notificationId)
  {
    this.builder = builder;
    this.notificationManager = notificationManager;
    this.notificationId = notificationId;
  }
}
