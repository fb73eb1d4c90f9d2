package com.sina.weibocamera.common.network.request;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscribes to a DataResponse and hands its payload to onSuccess. A reply with a non-zero code
 * and any failure of the request go to onError(ApiException). Nothing is delivered once the host
 * Activity or Fragment is destroyed; the host may be null.
 */
public abstract class HttpResultSubscriber<T> extends DisposableSubscriber<DataResponse<T>> {

    private final RequestHost host;

    public HttpResultSubscriber(Object host) {
        this.host = new RequestHost(host);
    }

    @Override
    protected void onStart() {
        host.onStart();
        super.onStart();
    }

    @Override
    public void onNext(DataResponse<T> response) {
        if (!host.isAlive()) {
            dispose();
            host.onFinish();
        } else if (response == null) {
            onError(new ApiException(ApiErrorCode.PARSE_ERROR, "empty response"));
        } else if (response.isSuccess()) {
            onSuccess(response.getData());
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

    protected abstract void onSuccess(T data);

    /**
     * Returns true when the error has been dealt with; overrides call super first and show their
     * own message when it returns false.
     */
    protected boolean onError(ApiException e) {
        return RequestHost.handleError(e);
    }
}
