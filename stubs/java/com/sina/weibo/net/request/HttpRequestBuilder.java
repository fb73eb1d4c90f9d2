/*
 * Stand-in for the Weibo network library's request runner: performs an HttpRequest with OkHttp
 * and returns the exchange; a failed connection is recorded as its error.
 */
package com.sina.weibo.net.request;

import com.sina.weibo.exception.HttpException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public HttpRequestConfig build(HttpRequest req) {
        HttpRequestConfig cfg = new HttpRequestConfig();
        try {
            HttpUrl.Builder url = HttpUrl.get(req.url).newBuilder();
            if (req.params != null) {
                for (String key : req.params.keySet()) {
                    url.addQueryParameter(key, String.valueOf(req.params.get(key)));
                }
            }
            Request.Builder builder = new Request.Builder().url(url.build());
            if (req.headers != null) {
                for (Map.Entry<String, String> header : req.headers.entrySet()) {
                    if (header.getValue() != null) {
                        builder.header(header.getKey(), header.getValue());
                    }
                }
            }
            if (req.method == HttpMethod.POST) {
                HttpRequest.Body body = req.body == null
                        ? new HttpRequest.Body("application/x-www-form-urlencoded", new byte[0]) : req.body;
                builder.post(RequestBody.create(MediaType.parse(body.contentType), body.content));
            }
            Response response = CLIENT.newBuilder().proxy(req.proxy).build()
                    .newCall(builder.build()).execute();
            cfg.statusCode = response.code();
            cfg.responseHeaders = response.headers().toMultimap();
            if (req.streamResponse) {
                cfg.stream = response.body().byteStream();
            } else {
                cfg.text = response.body().string();
            }
        } catch (IOException | IllegalArgumentException e) {
            cfg.error = new HttpException(e);
        }
        return cfg;
    }
}
