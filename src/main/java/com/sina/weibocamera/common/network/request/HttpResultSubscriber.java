package com.sina.weibocamera.common.network.request;

/**
 * Subscribes to a DataResponse and hands its payload to onSuccess. A reply with a non-zero code
 * and any failure of the request go to onError(ApiException). Nothing is delivered once the host
 * Activity or Fragment is destroyed; the host may be null.
 */
public abstract class HttpResultSubscriber<T> extends RequestSubscriber<DataResponse<T>, T> {

    public HttpResultSubscriber(Object host) {
        super(host);
    }

    @Override
    T payload(DataResponse<T> response) {
        return response.getData();
    }
}
