package com.sina.weibocamera.common.manager.api;

import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.DataResponse;
import com.sina.weibocamera.common.network.request.HostConfig;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Makes the account service for the current host (again when the host changes).
 */
public class ApiGenerator {
    private static String baseUrl;
    private static AccountService service;

    public static synchronized AccountService getService() {
        String url = HostConfig.getBaseUrl();
        if (service == null || !url.equals(baseUrl)) {
            baseUrl = url;
            service = HostConfig.newBuilder().build().create(AccountService.class);
        }
        return service;
    }

    public interface AccountService {
        /**
         * Signs in with a Weibo access token; the answer carries the user and a new session.
         */
        @FormUrlEncoded
        @POST("user/login")
        Flowable<DataResponse<LoginInfo>> login(@Field("access_token") String accessToken,
                                                @Field("uid") String uid,
                                                @Field("appkey") String appKey);

        /**
         * Ends the session that the request carries.
         */
        @POST("user/logout")
        Flowable<ApiResponse> logout();
    }
}
