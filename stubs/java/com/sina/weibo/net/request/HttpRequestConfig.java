/*
 * Stand-in for the Weibo network library's finished exchange: status, response headers, the
 * body as text or as a stream, and the error if the request failed.
 */
package com.sina.weibo.net.request;

import com.sina.weibo.exception.HttpException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpRequestConfig {
    public int statusCode;
    public Map<String, List<String>> responseHeaders;
    public String text;
    public InputStream stream;
    public HttpException error;
}
