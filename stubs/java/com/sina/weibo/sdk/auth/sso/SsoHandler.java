/*
 * Stand-in for the Weibo SDK's single sign-on. There is no Weibo client here, so authorize signs
 * in the test account that the app's settings name (string resources weibo_test_uid and
 * weibo_test_token) and answers on the main thread: success with a token valid for 30 days, or a
 * failure when no test account is set.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static final long VALIDITY_MS = 30L * 24 * 3600 * 1000;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        String uid = setting("weibo_test_uid");
        String token = setting("weibo_test_token");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                listener.onFailure(new WbConnectErrorMessage("21301", "No account to sign in"));
            } else {
                listener.onSuccess(new Oauth2AccessToken(uid, token,
                        System.currentTimeMillis() + VALIDITY_MS));
            }
        });
    }

    /**
     * The sign-in above answers directly, so no activity result carries it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private String setting(String name) {
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id == 0 ? null : activity.getString(id);
    }
}
