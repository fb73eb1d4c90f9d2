/*
 * Sets up the app-wide services and reacts to publishing events. When AppFlags.shouldInitialize()
 * holds, onCreate subscribes this object to the event bus, registers activity lifecycle callbacks
 * and starts the network, publish, push and analytics components. The event bus subscription is
 * what lets onEvent receive UploadEvent. The lifecycle callbacks keep ScreenStateManager informed
 * of foreground and background changes and clear notifications on resume. getProxyServer lazily
 * builds one shared video cache proxy, and reset restarts the app at the splash screen.
 */
package com.sina.weibocamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;

import com.sina.weibocamera.camerakit.manager.NetworkStateManager;
import com.sina.weibocamera.camerakit.manager.publish.PublishManager;
import com.sina.weibocamera.camerakit.manager.publish.StoryPublisher;
import com.sina.weibocamera.camerakit.manager.publish.VideoPublisher;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.common.utils.AppFlags;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.sina.weibocamera.manager.NotificationHelper;
import com.sina.weibocamera.manager.ScreenStateManager;
import com.sina.weibocamera.manager.push.PushEventHandler;
import com.sina.weibocamera.manager.push.PushNotifier;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.utils.AppUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.weibo.balloonfish.R;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraApplication extends BaseApplication {
    private ScreenStateManager screenStateManager;
    private HttpProxyCacheServer proxyServer;

    @Override
    public void onCreate() {
        super.onCreate();
        // When this is false none of the calls below run, so onEvent gets no upload events and
        // screen state goes untracked.
        if (AppFlags.shouldInitialize()) {
            EventBusUtils.register(this);
            registerActivityCallbacks();
            NetworkStateManager.getInstance().start();
            PublishManager.start();
            PushNotifier.init(this, new PushEventHandler());
            AnalyticsInitializer.init();
        }
    }

    /**
     * The local caching proxy for feed videos. It keeps each video as
     * FileUtils.getDirPath(7)/HashUtil.hash(video id).mp4, where VideoPlayer looks for it; the id
     * is the flagid parameter VideoPlayer adds to the url.
     */
    public synchronized HttpProxyCacheServer getProxyServer() {
        // Built on the first call and reused afterwards; synchronized so two threads cannot both
        // see null and build two servers.
        if (proxyServer == null) {
            proxyServer = new HttpProxyCacheServer.Builder(this)
                    .cacheDirectory(new File(FileUtils.getDirPath(7)))
                    .fileNameGenerator(url -> HashUtil.hash(Uri.parse(url).getQueryParameter("flagid")) + ".mp4")
                    .build();
        }
        return proxyServer;
    }

    /**
     * Called once the user has signed out: the notifications meant for that user go.
     */
    public void onLogout() {
        NotificationHelper.stance.clearNotifications();
    }

    /**
     * Starts the app afresh from the splash screen and closes every other screen, e.g. after the
     * API host was switched.
     */
    public void reset() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing task so only the splash screen remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void registerActivityCallbacks() {
        // Kept in a field because the callbacks below read it on every resume and stop.
        screenStateManager = ScreenStateManager.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Nothing happens on resume while the screen is off. Otherwise notifications are
                // cleared and a background state flips to foreground.
                if (screenStateManager.isScreenOn()) {
                    NotificationHelper.stance.clearNotifications();
                    if (screenStateManager.isInBackground()){
                        screenStateManager.onEnterForeground();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Background is reported only when AppUtils.isForeground says the app is no longer
                // in front, not on every stop.
                if (!AppUtils.isForeground(activity)) {
                    screenStateManager.onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadEvent event) {
        // Events that arrive while no visible BaseActivity is current are dropped, with no toast,
        // dialog or statistics.
        Activity activity = getCurrentActivity();
        if (!(activity instanceof BaseActivity) || !((BaseActivity) activity).isVisible()) {
            return;
        }

        // A start toast is shown only for stories; a started weibo upload shows nothing.
        if (event.state == UploadEvent.STATE_START && event.isStory) {
            ToastUtils.show(R.string.story_publishing);
        } else if (event.state == UploadEvent.STATE_FAILED) {
            int msgId = event.isStory ? R.string.story_publish_failed : R.string.weibo_publish_failed;
            // Not cancelable, so the user must choose cancel or retry. The negative button gets no
            // listener here.
            AlertDialogBuilder.with(activity)
                    .setMessage(msgId, Gravity.CENTER)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel_publish)
                    .setPositiveButton(R.string.retry_publish, (di, which) -> {
                        // Retry publishes the same file and publish event again through the
                        // publisher matching the upload type.
                        di.dismiss();
                        if (event.isStory) {
                            StoryPublisher.getInstance().publish(event.filePath, event.publishEvent, activity);
                        } else {
                            VideoPublisher.getInstance().publish(event.filePath, event.publishEvent, activity);
                        }
                    })
                    .create()
                    .show();
            // Failures are logged for both types, with platform set to story or weibo.
            Map map = new ArrayMap<>();
            map.put("platform", event.isStory ? "story" : "weibo");
            map.put("result", "fail");
            StatisticsManager.onPageEventWithParams("30000013", "2273", map);
        } else if (event.state == UploadEvent.STATE_HAD_PUBLISHING) {
            if (event.isStory) {
                ToastUtils.show(R.string.story_had_publishing);
            } else {
                ToastUtils.show(R.string.weibo_had_publishing);
            }
        } else if (event.state == UploadEvent.STATE_SUCCESS && event.isStory) {
            ToastUtils.show(R.string.story_publish_success);
            Map map = new ArrayMap<>();
            map.put("platform", event.isStory ? "story" : "weibo");
            map.put("result", "ok");
            StatisticsManager.onPageEventWithParams("30000013", "2273", map);
        }
    }
}
