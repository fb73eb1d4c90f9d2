/*
 * Stand-in for the Weibo SDK's access token: the signed-in account's uid and token with an expiry
 * time. Plain fields, so the app can store it as JSON.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid;
    private String accessToken;
    private long expiresTime;
    private transient Bundle bundle;

    /**
     * @param expiresTime epoch milliseconds after which the token is no longer valid
     */
    public Oauth2AccessToken(String uid, String accessToken, long expiresTime) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
