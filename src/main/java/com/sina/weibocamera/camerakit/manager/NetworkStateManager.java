/*
 * Pauses, stops or restarts background download controllers as connectivity changes. start
 * registers FilterResourceManager and ResourceDownloadManager as TaskControllers, subscribes to
 * connectivity broadcasts and starts both at once; each broadcast then checks the current network
 * type.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.task.TaskController;
import com.sina.weibocamera.common.utils.NetworkUtils;

import java.util.ArrayList;

public class NetworkStateManager {

    private static NetworkStateManager instance = new NetworkStateManager();

    /**
     * Wi-Fi starts every controller, mobile data pauses running ones and stops the rest, and no
     * connection stops all.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isWifi(context)) {
                onWifiConnected();
            } else if (NetworkUtils.isMobile(context)) {
                onMobileConnected();
            } else {
                onDisconnected();
            }
        }
    };

    private ArrayList<TaskController> listeners = new ArrayList<>();

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        return instance;
    }

    public void start() {
        // Each call appends both controllers and registers the receiver again, so a second call
        // would make every event reach them twice.
        listeners.add(FilterResourceManager.getInstance());
        listeners.add(ResourceDownloadManager.getInstance());

        BaseApplication.instance.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        for (TaskController l : listeners) {
            l.start();
        }
    }

    private void onWifiConnected() {
        for (TaskController l : listeners) {
            l.start();
        }
    }

    private void onMobileConnected() {
        for (TaskController l : listeners) {
            // A controller that is not running is stopped rather than paused.
            if (l.isRunning()) {
                l.pause();
            } else {
                l.stop();
            }
        }
    }

    private void onDisconnected() {
        for (TaskController l : listeners) {
            l.stop();
        }
    }

}
