package com.sina.weibocamera.common.network.request;

/**
 * An ApiResponse whose payload is under "data"; HttpResultSubscriber hands it to onSuccess.
 */
public class DataResponse<T> extends ApiResponse {

    public T data;

    public T getData() {
        return data;
    }
}
