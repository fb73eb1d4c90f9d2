package com.sina.weibocamera.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.weibo.balloonfish.R;

/**
 * 这个类管理通知栏通知的显示
 */
public enum NotificationHelper {
    stance;

    private NotificationManagerCompat notificationManager;
    public static volatile int minInterval = 100;
    public static volatile int maxInterval = 1000;

    /**
     * Reads BaseApplication.instance on first use of stance, so that must be set before any
     * notification call.
     */
    NotificationHelper() {
        notificationManager = NotificationManagerCompat.from(BaseApplication.instance);
    }

    public void showNotification(String title, String content, PendingIntent intent, int id) {

        String appName = BaseApplication.instance.getString(R.string.app_name);

        // An empty or null title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = appName;
        }

        // The app name is passed as the channel id argument of NotificationCompat.Builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance,
                appName)
                .a(title)
                .c(appName)
                .a(R.drawable.queue_icon_weibo)
                .d(Notification.PRIORITY_HIGH)
                .a(true);

        if (!TextUtils.isEmpty(content)) {
            builder.b(content);
            NotificationCompat.BigTextStyle bigTextStyle =
                    new NotificationCompat.BigTextStyle();
            // Big text style lets long content expand instead of being cut to one line.
            bigTextStyle.bigText(content);
            builder.a(bigTextStyle);
        }

        if (intent != null) {
            builder.a(intent);
        }

        Notification notification = builder.b();

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id, notification);
    }

    public void clearNotifications() {
    }

    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

}
