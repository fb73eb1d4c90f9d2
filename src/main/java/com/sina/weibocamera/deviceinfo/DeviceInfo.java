/*
 * Builds a small map of device properties from android.os.Build.
 */
package com.sina.weibocamera.deviceinfo;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class DeviceInfo {
    public static class Params {

        public static Map<String, String> getDeviceParams(String device) {
            Map<String, String> params = new ArrayMap<>();

            params.put("model", Build.MODEL);
            // "os" carries the build's incremental version string, not the Android release number.
            params.put("os", Build.VERSION.INCREMENTAL);
            params.put("push_platform", "weibo");
            return params;
        }
    }
}
