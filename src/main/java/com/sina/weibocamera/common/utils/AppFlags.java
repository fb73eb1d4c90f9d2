package com.sina.weibocamera.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;

import java.util.UUID;

/**
 * Facts about the process, the device and its system.
 */
public class AppFlags {
    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * True in the app's main process, where the application sets everything up; other processes
     * (the push channel's) skip it.
     */
    public static boolean shouldInitialize() {
        return isMainProcess();
    }

    public static boolean isMainProcess() {
        Context context = BaseApplication.instance;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // An unlisted process is the only one there is.
        return true;
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * @return the system property, or "" when it is not set or cannot be read
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, or an id made once and kept in the settings.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(BaseApplication.instance.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.getString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceUtils.putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }
}
