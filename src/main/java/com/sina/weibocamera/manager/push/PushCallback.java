/*
 * Receives push events: onRegister with the registration result and onMessage with each delivered
 * notification payload. PushNotifier.init passes it to the push receiver.
 */
package com.sina.weibocamera.manager.push;

import android.content.Context;

import com.sina.weibocamera.manager.push.payload.PushNotification;
import com.sina.weibocamera.manager.push.payload.PushResult;

/**
 * Define Push Callback.
 */
public interface PushCallback {

    void onRegister(Context context, PushResult result);

    void onMessage(Context context, PushNotification notification);

}
