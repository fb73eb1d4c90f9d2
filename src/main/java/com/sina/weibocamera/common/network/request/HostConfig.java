package com.sina.weibocamera.common.network.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API hosts. The release and the test host come from string settings (a URL pattern and the
 * port); which one is used is a stored switch (TestHostActivity). Every request of a signed-in user
 * carries the session id in the X-Session-Id header.
 */
public final class HostConfig {

    private static final String PREFS = "host_config";
    private static final String KEY_RELEASE_HOST = "key_release_host";
    private static final String HEADER_SESSION = "X-Session-Id";

    private static OkHttpClient client;

    private HostConfig() {
    }

    /**
     * A Retrofit builder set up with the current base URL, the shared client, Gson and RxJava 2.
     */
    public static Retrofit.Builder newBuilder() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public static String getBaseUrl() {
        Context context = BaseApplication.instance;
        String port = context.getString(R.string.net_server_port);
        return context.getString(isReleaseHost() ? R.string.net_release_host : R.string.net_test_host, port);
    }

    public static boolean isReleaseHost() {
        return prefs().getBoolean(KEY_RELEASE_HOST, true);
    }

    /**
     * Takes effect for services built afterwards (ApiHolder.init()).
     */
    public static void setReleaseHost(boolean releaseHost) {
        prefs().edit().putBoolean(KEY_RELEASE_HOST, releaseHost).apply();
    }

    /**
     * The URL the upload server calls when a chunked upload has become a status.
     */
    public static String getUploadCallback() {
        return getBaseUrl() + "video/upload_callback";
    }

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String sessionId = UserSession.getSessionId();
                        if (sessionId != null && request.header(HEADER_SESSION) == null) {
                            request = request.newBuilder().header(HEADER_SESSION, sessionId).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
        }
        return client;
    }
}
