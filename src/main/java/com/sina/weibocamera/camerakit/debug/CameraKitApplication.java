/*
 * Application setup for this module that runs only in the main process.
 */
package com.sina.weibocamera.camerakit.debug;

import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.NetworkStateManager;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.AppFlags;

public class CameraKitApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppFlags.isMainProcess()) {
            // Starts the network watcher, which in turn starts the download controllers.
            NetworkStateManager.getInstance().start();
            // FilterManager is initialized on a new thread, so onCreate returns without waiting
            // for it.
            new Thread() {
                @Override
                public void run() {
                    FilterManager.getInstance().init(CameraKitApplication.this);
                }
            }.start();
        }
    }

}
