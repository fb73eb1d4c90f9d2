/*
 * Stand-in for the Weibo network library's request description: URL, method, headers, query
 * parameters, body and how the response is to be read. HttpRequestBuilder runs it.
 */
package com.sina.weibo.net.request;

import android.os.Bundle;

import java.net.Proxy;
import java.util.Map;

public class HttpRequest {
    public final String url;
    public HttpMethod method = HttpMethod.GET;
    public Map<String, String> headers;
    public Bundle params;
    public Body body;
    public Proxy proxy;
    public boolean checkStatus;
    public boolean streamResponse;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setStreamResponse(boolean stream) {
        streamResponse = stream;
    }

    public void setStringResponse(boolean string) {
        streamResponse = !string;
    }

    /**
     * A request body: its bytes and content type.
     */
    public static class Body {
        public final String contentType;
        public final byte[] content;

        public Body(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }
}
