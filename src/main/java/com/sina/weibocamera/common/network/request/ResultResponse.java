package com.sina.weibocamera.common.network.request;

/**
 * The envelope of the story and video paths, whose payload is under "result". It is a
 * DataResponse, so HttpResultSubscriber unwraps it the same way.
 */
public class ResultResponse<T> extends DataResponse<T> {

    public T result;

    @Override
    public T getData() {
        return result != null ? result : data;
    }
}
