/*
 * Gson model of a push message's extra JSON: a title, content, and a nested weibocamera object
 * that carries a scheme string.
 */
package com.sina.weibocamera.manager.push.payload;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("weibocamera")
    public SchemeInfo weiboCamera;

    public static class SchemeInfo {

        @SerializedName("scheme")
        public String scheme;
    }
}
