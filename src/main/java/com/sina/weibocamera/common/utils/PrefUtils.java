package com.sina.weibocamera.common.utils;

/**
 * Short preference helper over the same store as PreferenceUtils; strings are never null.
 */
public class PrefUtils {

    public static String getString(String key) {
        String value = PreferenceUtils.getString(key);
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        PreferenceUtils.putString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtils.putBoolean(key, value);
    }
}
