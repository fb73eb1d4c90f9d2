/*
 * Handles the broadcast sent when a push notification built by PushNotifier is tapped. It starts
 * the scheme intent wrapped inside the broadcast and records a click statistic tagged with the
 * push platform.
 */
package com.sina.weibocamera.manager.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.deviceinfo.DeviceInfo;

/**
 * Push notification click receiver
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("PushHelper", "Receive notification click:" + action);
        // Only the action set in PushNotifier.buildClickIntent is handled; any other action is
        // ignored without a statistic.
        if ("com.weibo.balloonfish.push.NotificationClick".equals(action)) {
            String target = "";
            // When this extra is missing, nothing is launched, but the click is still recorded
            // with an empty target.
            Intent schemeIntent = intent.getParcelableExtra("key_real_intent");
            if (schemeIntent != null) {
                context.startActivity(schemeIntent);
                target = schemeIntent.getStringExtra("key_platform");
            }
            StatisticsManager.onPageEventWithParams("push", "2137", DeviceInfo.Params.getDeviceParams(target));
        }
    }
}
