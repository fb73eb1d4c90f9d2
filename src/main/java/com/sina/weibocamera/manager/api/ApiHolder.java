/*
 * Holds one CameraApiService, built from HostConfig's base URL when the class loads; calling init
 * again rebuilds it from the current base URL.
 */
package com.sina.weibocamera.manager.api;

import com.sina.weibocamera.common.network.request.HostConfig;

public class ApiHolder {

    private static CameraApiService service;

    static {
        init();
    }

    public static void init() {
        service = HostConfig.newBuilder()
                .baseUrl(HostConfig.getBaseUrl())
                .build()
                .create(CameraApiService.class);
    }

    public static CameraApiService getService() {
        return service;
    }
}
