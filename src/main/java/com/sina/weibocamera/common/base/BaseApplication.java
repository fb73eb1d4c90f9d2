package com.sina.weibocamera.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: the static instance every part of the app uses as its context, the router and
 * the image loaders, and a record of the live activities (which is current, whether any is
 * started).
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    // Live activities, the most recently resumed last.
    private final List<Activity> mActivities = new ArrayList<>();
    private int mStartedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mActivities.remove(activity)) {
                    mActivities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    /**
     * The most recently resumed activity that is still alive, or null.
     */
    public Activity getCurrentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * True while no activity of the app is started.
     */
    public boolean isInBackground() {
        return mStartedCount <= 0;
    }

    /**
     * Stops tracking the activity, so it is never reported as current again.
     */
    public void unregisterActivityCallbacks(Activity activity) {
        mActivities.remove(activity);
    }
}
