/*
 * Reads and writes typed values in the application's default SharedPreferences, fetched on each
 * call through the application instance held by BaseApplication. Writes go through apply, so they
 * update the in-memory values at once and reach disk in the background, and a read after a put
 * sees the new value.
 */
package com.sina.weibocamera.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * The app's settings store: the default SharedPreferences of the application.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        // The application instance must be set before any call.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
    }

    /**
     * @return the stored value, or null when the key was never written
     */
    public static String getString(String key) {
        // A key stored with another type, e.g. by putInt, makes this throw ClassCastException.
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        // After removal, getters return their defaults again.
        prefs().edit().remove(key).apply();
    }
}
