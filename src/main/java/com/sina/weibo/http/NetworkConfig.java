package com.sina.weibo.http;

import android.net.ConnectivityManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The network types (ConnectivityManager.TYPE_*) on which requests may run while the app is in
 * the background: Wi-Fi only.
 */
public class NetworkConfig {
    private static final NetworkConfig INSTANCE = new NetworkConfig();

    private final Set<Integer> backgroundTypes =
            new HashSet<>(Collections.singleton(ConnectivityManager.TYPE_WIFI));

    public static NetworkConfig getInstance() {
        return INSTANCE;
    }

    public boolean contains(int networkType) {
        return backgroundTypes.contains(networkType);
    }
}
