/*
 * Default PushCallback. On registration it passes a non-empty gdid and the stored aid to
 * PushTagManager. On a message it shows a notification only when the scheme is valid. Every branch
 * logs a statistic that carries the name of the payload's target.
 */
package com.sina.weibocamera.manager.push;

import android.content.Context;
import android.text.TextUtils;

import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.deviceinfo.DeviceInfo;
import com.sina.weibocamera.manager.push.payload.PushNotification;
import com.sina.weibocamera.manager.push.payload.PushResult;

/**
 * A handler class to handle push events.
 */
public class PushEventHandler implements PushCallback {

    @Override
    public void onRegister(Context context, PushResult result) {
        LogUtils.i("PushHelper", "onRegister" + JsonConverter.toJson(result));
        // An empty gdid counts as a failed registration: no ids are stored or uploaded, and only
        // the failure statistic is sent.
        if (!TextUtils.isEmpty(result.gdid)) {
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);

            // The aid comes from the push library's own preferences and may be empty.
            // PushTagManager.updateIds then keeps its previous aid.
            String aid = preferenceUtil.getAid();
            PushTagManager.getInstance().updateIds(result.gdid, aid);

            LogUtils.w("PushHelper", "gdid: " + result.gdid + ", aid:" + aid);
            StatisticsManager.onPageEventWithParams("push", "2248", DeviceInfo.Params.getDeviceParams(result.target.name()));
        } else {
            StatisticsManager.onPageEventWithParams("push", "2263", DeviceInfo.Params.getDeviceParams(result.target.name()));
        }
    }

    @Override
    public void onMessage(Context context, PushNotification notification) {
        LogUtils.i("PushHelper", "onMessage" + JsonConverter.toJson(notification));
        // An invalid scheme skips the notification, since a tap would have nowhere to go.
        if (SchemeUtil.isValidScheme(notification.scheme)) {
            PushNotifier.showNotification(context, notification.title, notification.content, notification.scheme, notification.target.toString());
        }
        // This is sent even when no notification was shown, so it counts received messages rather
        // than displayed ones.
        StatisticsManager.onPageEventWithParams("push", "2135", DeviceInfo.Params.getDeviceParams(notification.target.name()));
    }
}
