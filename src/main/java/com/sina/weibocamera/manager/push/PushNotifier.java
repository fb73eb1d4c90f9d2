package com.sina.weibocamera.manager.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.PushManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.deviceinfo.DeviceInfo;
import com.sina.weibocamera.manager.NotificationHelper;
import com.sina.weibocamera.manager.push.sina.SinaPushReceiver;
import com.sina.weibocamera.utils.SchemeUtils;

/**
 * Inits push service.
 */
public class PushNotifier {

    /**
     * Registers the callback with SinaPushReceiver, then starts the push channel.
     */
    public static void init(Context context, PushCallback callback) {
        SinaPushReceiver.setListener(callback);
        PushManager.getInstance(context).initPushChannel("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY", "YOUR_PUSH_APP_KEY");
    }

    /**
     * Show notification.
     *
     * @param title   notification title
     * @param content notification content
     * @param scheme  callback click scheme
     */
    public static void showNotification(Context context, String title, String content, String scheme, String target) {
        LogUtils.w("PushHelper", "\nTitle:" + title +
                "\nContent:" + content +
                "\nScheme:" + scheme);
        // Needs a scheme and at least a title or content. Otherwise nothing is shown or recorded.
        if ((TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) || TextUtils.isEmpty(scheme)) {
            return;
        }

        Intent schemeIntent = SchemeUtils.buildIntent(context, scheme);
        // Lets NotificationClickReceiver report which ROM channel the clicked message came from.
        if (schemeIntent != null) {
            schemeIntent.putExtra("key_platform", target);
        }
        PendingIntent pendingIntent = buildClickIntent(context, schemeIntent);
        if (pendingIntent != null) {
            // nextNotificationId++ passes the current value and then advances it. Each notification gets
            // a new id, so it does not replace the previous one.
            NotificationHelper.stance.showNotification(title, content, pendingIntent, NotificationHelper.nextNotificationId++);
            StatisticsManager.onPageEventWithParams("push", "2136", DeviceInfo.Params.getDeviceParams(target));
        }
    }

    /**
     * Wraps the real intent in a broadcast to NotificationClickReceiver, which opens it and
     * records the click. Returns null for a null intent.
     */
    private static PendingIntent buildClickIntent(Context context, Intent intent) {
        if (intent != null) {
            Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
            notificationIntent.setAction("com.weibo.balloonfish.push.NotificationClick");
            notificationIntent.putExtra("key_real_intent", intent);
            // nextRequestCode++ gives each PendingIntent its own request code. With equal codes,
            // FLAG_CANCEL_CURRENT would cancel the earlier notification's intent and its extras.
            return PendingIntent.getBroadcast(context, NotificationHelper.nextRequestCode++, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            return null;
        }
    }
}
