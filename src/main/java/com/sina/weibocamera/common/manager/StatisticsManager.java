/*
 * Routes app analytics through the Umeng MobclickAgent with static helpers. init must run once
 * before the others to configure the SDK. After that, activities report onResume and onPause,
 * screens report onPageStart and onPageEnd by name, and events are sent tagged with the page they
 * came from.
 */
package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.ChannelUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {

    private static HashMap<String, Integer> counters = new HashMap<>();

    public static void init(Context context) {
        initAnalytics(context);
    }

    private static void initAnalytics(Context context) {
        String appKey = "YOUR_UMENG_APP_KEY";
        String channelId = ChannelUtils.getChannel();
        // Configured with the app key and the build channel from ChannelUtils, in the normal
        // scenario type.
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, appKey, channelId,
                        MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        MobclickAgent.enableEncrypt(true);
        // Automatic activity duration tracking is off, so page timing comes only from the
        // onPageStart and onPageEnd calls.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * @param pageId 页面名称，为空时不统计
     */
    public static void onPageStart(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            MobclickAgent.onPageStart(pageId);
        }
    }

    /**
     * @param pageId 页面名称，为空时不统计
     */
    public static void onPageEnd(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            MobclickAgent.onPageEnd(pageId);
        }
    }

    public static void onPageEvent(String pageId, String event_id) {
        onPageEventWithParams(pageId, event_id, null);
    }

    public static void onPageEventWithParams(String pageId, String event_id, Map params) {
        // An empty pageId drops the whole event, not just the tag.
        if (!TextUtils.isEmpty(pageId)) {
            if (params == null) {
                // A raw map is created so that the PageId tag always has somewhere to go.
                params = new HashMap();
            }
            try {
                // Writes into the caller's map, replacing any PageId already in it. If put throws,
                // for example on an unmodifiable map, the exception is swallowed and the event is
                // lost without notice.
                params.put("PageId", pageId);
                MobclickAgent.onEvent(BaseApplication.instance, event_id, params);
            } catch (Exception e) {
            }
        }
    }
}
