package com.sina.weibo.http;

/**
 * A request the current network policy does not allow.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
