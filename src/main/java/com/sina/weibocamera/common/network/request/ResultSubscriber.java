package com.sina.weibocamera.common.network.request;

import android.util.Log;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscribes to a reply without payload. A successful ApiResponse goes to onSuccess; a non-zero
 * code and any failure of the request go to onError(ApiException). Nothing is delivered once the
 * host Activity or Fragment is destroyed; the host may be null.
 */
public abstract class ResultSubscriber<T extends ApiResponse> extends DisposableSubscriber<T> {

    private static final String TAG = "ResultSubscriber";

    private final RequestHost host;

    public ResultSubscriber(Object host) {
        this.host = new RequestHost(host);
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
    protected void onStart() {
        host.onStart();
        super.onStart();
    }

    @Override
    public void onNext(T response) {
        if (!host.isAlive()) {
            dispose();
            host.onFinish();
        } else if (response != null && response.isSuccess()) {
            onSuccess(response);
        } else if (response == null) {
            onError(new ApiException(ApiErrorCode.PARSE_ERROR, "empty response"));
        } else {
            onError(new ApiException(response.code, response.message));
        }
    }

    @Override
    public void onError(Throwable t) {
        host.onFinish();
        if (host.isAlive()) {
            onError(ApiException.from(t));
        }
    }

    @Override
    public void onComplete() {
        host.onFinish();
    }

    protected abstract void onSuccess(T response);

    /**
     * Returns true when the error has been dealt with; overrides call super first and show their
     * own message when it returns false.
     */
    protected boolean onError(ApiException e) {
        return RequestHost.handleError(e);
    }
}
