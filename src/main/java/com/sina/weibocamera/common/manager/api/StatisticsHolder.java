package com.sina.weibocamera.common.manager.api;

import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HostConfig;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Holds the client of the server's statistics endpoint, built for the current host.
 */
public class StatisticsHolder {
    private static StatisticsService service;

    static {
        init();
    }

    /**
     * Builds the client again, for instance after the host was switched.
     */
    public static void init() {
        service = HostConfig.newBuilder().build().create(StatisticsService.class);
    }

    public static StatisticsService getService() {
        return service;
    }

    public interface StatisticsService {
        /**
         * Records one action log entry made of the given fields.
         */
        @FormUrlEncoded
        @POST("stat/log")
        Flowable<ApiResponse> log(@FieldMap Map<String, String> fields);
    }
}
