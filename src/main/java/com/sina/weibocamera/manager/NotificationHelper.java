/*
 * A single-instance enum that posts status-bar notifications through NotificationManagerCompat.
 * The constructor runs on first access of stance. On Android 8 and later it creates a
 * high-importance channel whose id and name are both the app name. showNotification builds against
 * that same channel id, so the two strings must stay equal. The two public counters start at 100
 * and 1000.
 */
package com.sina.weibocamera.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.weibo.balloonfish.R;

/**
 * 这个类管理通知栏通知的显示
 */
public enum NotificationHelper {
    /**
     * The only enum constant. Java creates it lazily and thread-safely the first time the enum is
     * used.
     */
    stance;

    private NotificationManagerCompat notificationManager;
    public static volatile int nextNotificationId = 100;
    public static volatile int nextRequestCode = 1000;

    NotificationHelper() {
        notificationManager = NotificationManagerCompat.from(BaseApplication.instance);
        // Since Android 8 a notification shows only in an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = BaseApplication.instance.getString(R.string.app_name);
            NotificationManager manager = (NotificationManager) BaseApplication.instance
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not create a second channel, so
            // repeating this call is harmless.
            manager.createNotificationChannel(new NotificationChannel(appName, appName,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Posting again with the same id replaces the earlier notification instead of adding a new
     * one. An empty or null title falls back to the app name.
     */
    public void showNotification(String title, String content, PendingIntent intent, int id) {

        String appName = BaseApplication.instance.getString(R.string.app_name);

        if (TextUtils.isEmpty(title)) {
            title = appName;
        }

        // The second argument is the channel id and matches the channel that the constructor
        // creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance,
                appName)
                .setContentTitle(title)
                .setTicker(appName)
                .setSmallIcon(R.drawable.queue_icon_weibo)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
            // Without BigTextStyle the content would be cut to a single line. With it, the
            // expanded notification shows all of the text.
            NotificationCompat.BigTextStyle bigTextStyle =
                    new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(content);
            builder.setStyle(bigTextStyle);
        }

        // Without a content intent, tapping the notification opens nothing, though auto-cancel
        // still dismisses it.
        if (intent != null) {
            builder.setContentIntent(intent);
        }

        Notification notification = builder.build();

        notificationManager.notify(id, notification);
    }

    public void clearNotifications() {
        // Cancels every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

}
