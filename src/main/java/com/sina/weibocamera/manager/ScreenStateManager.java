/*
 * Tracks whether the screen is on and whether the app is in the background, and carries out the
 * switches between foreground and background. One receiver listens for screen off, screen on and
 * user present. Screen off while the app is in the foreground leads to onEnterBackground. Screen
 * on without the keyguard, or an unlock, leads to onEnterForeground when the app is foreground.
 * Both transitions check the background flag, so repeated calls do nothing. They record active
 * time, send broadcasts and start or stop notice polling. release unregisters the receiver.
 */
package com.sina.weibocamera.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;

import com.sina.weibocamera.common.utils.IntentBroadcaster;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.utils.AppUtils;

/**
 * 这个类管理屏幕亮灭、解锁状态与应用前后台切换的状态
 */
public class ScreenStateManager {
    /**
     * Created lazily by the first getInstance call. Later calls return the same object and ignore
     * the context they pass.
     */
    private static ScreenStateManager instance;

    private Context context;
    /**
     * background starts true so that the first onEnterForeground call runs its full body.
     */
    private boolean screenOn = true, background = true;
    /**
     * The receiver is static, so it is built once, but registerReceiver registers it every time it
     * runs.
     */
    private static BroadcastReceiver screenReceiver;
    private KeyguardManager keyguardManager;
    /**
     * A value of 0 means no active period is being timed.
     */
    private long activeStartTime;

    private ScreenStateManager(Context context) {
        // The application context is stored so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        registerReceiver();
    }

    public static ScreenStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateManager(context);
        }

        return instance;
    }

    /**
     * 我们关注屏幕打开与关闭和解锁三个动作
     */
    private void registerReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        screenOn = false;
                        // The transition happens only if the app is foreground and the flag still
                        // says foreground. This stops a second screen-off from sending the
                        // background broadcast again.
                        if (AppUtils.isAppForeground(ScreenStateManager.this.context)
                                && !background) {
                            onEnterBackground();
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // A screen that turns on under the keyguard is not treated as on.
                        // USER_PRESENT handles that case once the user unlocks.
                        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                            screenOn = true;
                            if (AppUtils
                                    .isAppForeground(ScreenStateManager.this.context)
                                    && background) {
                                onEnterForeground();
                            }
                        }
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        screenOn = true;
                        if (AppUtils.isAppForeground(ScreenStateManager.this.context)
                                && background) {
                            onEnterForeground();
                        }
                    }
                }
            };
        }

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, screenStateFilter);
    }

    public boolean isInBackground() {
        return background;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void onEnterBackground() {
        if (!background) {
            if (activeStartTime != 0) {
                long activeEndTime = System.currentTimeMillis();
                long activeDuration = activeEndTime - activeStartTime;
                activeStartTime = 0;
                // 过滤一些不合法的计算情况
                if (activeDuration > 0 && activeDuration < 4 * 3600 * 1000L) {
                    ArrayMap<String, String> params = new ArrayMap<>(1);
                    // The duration is sent in whole seconds and truncated, so 90,500 ms becomes
                    // "90".
                    params.put("active_time", activeDuration / 1000 + "");
                    StatisticsManager.onPageEventWithParams("30000011", "894",
                            params);
                }
            }
            Intent intent = new Intent(
                    "com.sina.weibocamera.common.action.broadcast_to_background");
            IntentBroadcaster.sendBroadcast(intent);
            // The flag is set only after the broadcast is sent, so a repeat call while the
            // broadcast is going out still passes the guard above.
            background = true;
            NoticeManager.instance.stopPolling();
        }
    }

    public void onEnterForeground() {
        if (background) {
            // Starts the timing that onEnterBackground reads to report active time.
            activeStartTime = System.currentTimeMillis();
            // Clears every posted notification each time the app comes to the foreground.
            NotificationHelper.stance.clearNotifications();
            background = false;
            Intent intent = new Intent(
                    "com.sina.weibocamera.common.action.broadcast_to_forground");
            IntentBroadcaster.sendBroadcast(intent);
            NoticeManager.instance.startPolling();
            // Called on every switch to the foreground, not only the first one.
            AnalyticsInitializer.init();
        }
    }

    public void release() {
        // The keyguard reference is cleared just before the receiver is removed. The
        // ACTION_SCREEN_ON branch uses it, so the receiver must not stay registered after this.
        keyguardManager = null;
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (screenReceiver != null) {
            // unregisterReceiver maybe throw IllegalArgumentException: Receiver not registered
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                // do nothing
            }

        }
    }
}
