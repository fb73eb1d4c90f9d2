package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibocamera.common.util.ChannelUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers around MobclickAgent. Nothing is instantiated, and every call goes through the
 * class.
 */
public class StatisticsManager {

    private static HashMap<String, Integer> counters = new HashMap<>();

    public static void init(Context context) {
        initAnalytics(context);
    }

    private static void initAnalytics(Context context) {
        String appKey = "YOUR_UMENG_APP_KEY";
        String channelId = ChannelUtils.getChannel();
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, appKey, channelId,
                        MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        MobclickAgent.a(true);
        MobclickAgent.b(false);
    }

    public static void onResume(Context context) {
        MobclickAgent.b(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.a(context);
    }

    /**
     * @param pageId 页面名称，为空时不统计
     */
    public static void onPageStart(String pageId) {
        // A null or empty page name skips the call, so untitled pages are never tracked.
        if (!TextUtils.isEmpty(pageId)) {
            MobclickAgent.a(pageId);
        }
    }

    /**
     * @param pageId 页面名称，为空时不统计
     */
    public static void onPageEnd(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            MobclickAgent.b(pageId);
        }
    }

    public static void onPageEvent(String pageId, String event_id) {
        onPageEventWithParams(pageId, event_id, null);
    }

    /**
     * Events without a page name are dropped. A null params gets a fresh HashMap. Otherwise
     * "PageId" is written into the caller's map in place, replacing any earlier value. If put or
     * onEvent throws, for example on an unmodifiable map, the exception is caught and nothing is
     * sent.
     */
    public static void onPageEventWithParams(String pageId, String event_id, Map params) {
        if (!TextUtils.isEmpty(pageId)) {
            if (params == null) {
                params = new HashMap();
            }
            try {
                params.put("PageId", pageId);
                MobclickAgent.onEvent(null, event_id, params);
            } catch (Exception e) {
            }
        }
    }
}
