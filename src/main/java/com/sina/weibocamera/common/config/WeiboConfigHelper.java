package com.sina.weibocamera.common.config;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibocamera.common.R;

/**
 * The app's registration with the Weibo SDK; the redirect address is a setting.
 */
public class WeiboConfigHelper {
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String SCOPE = "all";

    public static AuthInfo getConfig(Context context) {
        return new AuthInfo(context, APP_KEY, context.getString(R.string.weibo_redirect_url), SCOPE);
    }
}
