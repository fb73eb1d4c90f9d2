/*
 * Stand-in for the push SDK's own preferences: the install's gdid and aid, each made once.
 */
package com.sina.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PreferenceUtil {
    private static PreferenceUtil instance;
    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sina_push", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public String getAid() {
        return getOrCreate("aid");
    }

    public String getGdid() {
        return getOrCreate("gdid");
    }

    private synchronized String getOrCreate(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
