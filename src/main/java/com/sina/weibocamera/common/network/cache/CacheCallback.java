package com.sina.weibocamera.common.network.cache;

/**
 * Result of CacheManager.load, delivered on the main thread. onError gets a miss as well as a
 * read failure.
 */
public interface CacheCallback<T> {

    void onSuccess(T value);

    void onError(Exception e);
}
