/*
 * Stand-in for the Weibo network library's response: status, body and error of a finished
 * exchange.
 */
package com.sina.weibo.net;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.net.request.HttpRequestConfig;

import java.io.InputStream;

public class HttpResponse {
    public HttpException error;
    private final int statusCode;
    private final String text;
    private final InputStream stream;

    public HttpResponse(HttpRequestConfig cfg) {
        error = cfg.error;
        statusCode = cfg.statusCode;
        text = cfg.text;
        stream = cfg.stream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getString() {
        return text;
    }

    public InputStream getInputStream() {
        return stream;
    }
}
