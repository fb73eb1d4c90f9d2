/*
 * Reads the channel once and caches it in a static field, so later calls return the stored string
 * without asking the package manager again. The lookup goes through the application instance held
 * by BaseApplication, which must be set before the first call.
 */
package com.sina.weibocamera.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * The distribution channel, from the manifest's UMENG_CHANNEL meta-data ("" when absent).
 */
public class ChannelUtils {
    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            // Set to "" before the lookup, so a failed lookup or missing meta-data still leaves a
            // non-null value, and the lookup is not retried on later calls.
            channel = "";
            try {
                ApplicationInfo info = BaseApplication.instance.getPackageManager().getApplicationInfo(
                        BaseApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object value = info.metaData.get("UMENG_CHANNEL");
                    // Any non-null value is turned into its text by String.valueOf, so a numeric
                    // meta-data value also comes back as a string.
                    channel = value == null ? "" : String.valueOf(value);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("ChannelUtils", e);
            }
        }
        return channel;
    }
}
