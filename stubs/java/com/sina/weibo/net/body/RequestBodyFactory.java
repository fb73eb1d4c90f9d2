/*
 * Stand-in for the Weibo network library's body maker: a form-encoded body of the POST
 * parameters; the Content-Type header is added to the given headers.
 */
package com.sina.weibo.net.body;

import android.os.Bundle;

import com.sina.weibo.net.request.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestBodyFactory {
    private static final String FORM = "application/x-www-form-urlencoded";

    public static HttpRequest.Body create(Bundle postParams, Map<String, String> headers) {
        StringBuilder form = new StringBuilder();
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(key)).append('=').append(encode(String.valueOf(postParams.get(key))));
            }
        }
        headers.put("Content-Type", FORM);
        return new HttpRequest.Body(FORM, form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
