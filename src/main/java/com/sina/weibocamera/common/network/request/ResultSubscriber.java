package com.sina.weibocamera.common.network.request;

import android.util.Log;

/**
 * Subscribes to a reply without payload. A successful ApiResponse goes to onSuccess; a non-zero
 * code and any failure of the request go to onError(ApiException). Nothing is delivered once the
 * host Activity or Fragment is destroyed; the host may be null.
 */
public abstract class ResultSubscriber<T extends ApiResponse> extends RequestSubscriber<T, T> {

    private static final String TAG = "ResultSubscriber";

    public ResultSubscriber(Object host) {
        super(host);
    }

    /**
     * A subscriber for calls whose result nobody waits for: it only logs the outcome.
     */
    public static <T extends ApiResponse> ResultSubscriber<T> create() {
        return new ResultSubscriber<T>(null) {
            @Override
            protected void onSuccess(T response) {
                Log.d(TAG, "request done: " + response.message);
            }

            @Override
            protected boolean onError(ApiException e) {
                Log.w(TAG, "request failed: " + e);
                return super.onError(e);
            }
        };
    }

    @Override
    protected abstract void onSuccess(T response);

    @Override
    T payload(T response) {
        return response;
    }
}
