/*
 * Stand-in for the Weibo network library's HTTP error.
 */
package com.sina.weibo.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
