package com.sina.weibocamera.common.utils.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.weibocamera.common.utils.LogUtils;

/**
 * JSON conversion with Gson.
 */
public class JsonConverter {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the object, or null for empty or malformed JSON
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.e("JsonConverter", e);
            return null;
        }
    }
}
