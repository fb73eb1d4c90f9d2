package com.sina.weibocamera.common.manager.analytics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.api.StatisticsHolder;
import com.sina.weibocamera.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * Starts the analytics SDK and sends action log entries to the server's statistics endpoint.
 */
public class AnalyticsInitializer {
    private static final Gson GSON = new Gson();
    private static boolean started;

    /**
     * Starts Umeng once per process; the application calls this at start and on each return to
     * the foreground.
     */
    public static synchronized void init() {
        if (!started) {
            started = true;
            StatisticsManager.init(BaseApplication.instance);
        }
    }

    /**
     * Sends the non-empty fields of both objects as one entry, in the background; failures are
     * only logged.
     */
    public static void send(StatParams params, ShareRecord record) {
        Map<String, String> fields = new HashMap<>();
        putFields(fields, params);
        putFields(fields, record);
        StatisticsHolder.getService().log(fields)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, error -> LogUtils.w("Analytics", "action log not sent: " + error));
    }

    public static void record(StatParams params, ShareRecord record) {
        send(params, record);
    }

    public static void logEvent(StatParams params, ShareRecord record) {
        send(params, record);
    }

    private static void putFields(Map<String, String> fields, Object source) {
        if (source == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : GSON.toJsonTree(source).getAsJsonObject().entrySet()) {
            String value = entry.getValue().getAsString();
            if (!TextUtils.isEmpty(value)) {
                fields.put(entry.getKey(), value);
            }
        }
    }
}
