/*
 * Stand-in for the Weibo SDK's page launcher: opens a user's page in the Weibo client through its
 * sinaweibo://userinfo link; throws when no client handles it, so callers fall back to the web.
 */
package com.sina.weibo.sdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboPageUtils {
    private final Context context;

    private WeiboPageUtils(Context context) {
        this.context = context;
    }

    public static WeiboPageUtils getInstance(Context context, AuthInfo authInfo) {
        return new WeiboPageUtils(context);
    }

    public void startUserMainPage(String uid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
