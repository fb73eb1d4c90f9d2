package com.sina.weibocamera.common.utils;

import android.content.Intent;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * Sends broadcasts that only this app's receivers get.
 */
public class IntentBroadcaster {

    public static void sendBroadcast(Intent intent) {
        intent.setPackage(BaseApplication.instance.getPackageName());
        BaseApplication.instance.sendBroadcast(intent);
    }
}
