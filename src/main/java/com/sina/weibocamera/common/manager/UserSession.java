/*
 * Holds the signed-in user's state in static fields for the whole app. The static initializer
 * restores the Weibo token and login info from preferences the first time the class is used.
 * saveLogin replaces both in memory and writes them back as JSON, and logout clears them through
 * saveLogin and then broadcasts a logout event. The getters derive the user, user id and session
 * id from the cached LoginInfo.
 */
package com.sina.weibocamera.common.manager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.model.response.LoginInfo;

/**
 * 用户的登录信息、UserId、SessionId
 */
public class UserSession {

    private static String accessToken = null;

    private static LoginInfo loginInfo = null;

    static {

        // 微博AccessToken
        Oauth2AccessToken token = loadWeiboToken();
        // An expired token leaves accessToken null, while its JSON stays in preferences until the
        // next saveLogin.
        if (token != null && token.isSessionValid()) {
            accessToken = token.getToken();
        }

        // 用户信息
        loginInfo = loadLoginInfo();
    }

    public static boolean isLoggedIn() {
        return loginInfo != null && loginInfo.user != null;
    }

    public static User getUser() {
        return (loginInfo != null) ? loginInfo.user : null;
    }

    /**
     * 获取当前登录用户userId
     *
     * @return 如果当前已登录，返回用户的userId，否则返回空字符串
     */
    public static String getUserId() {
        // Returns an empty string, never null, when logged out, so callers can use the result
        // without a null check.
        return (loginInfo != null && loginInfo.user != null) ? loginInfo.user.id : "";
    }

    /**
     * 获取当前sessionId
     *
     * @return 当前登录用户的sessionId，如果没有登录返回null
     */
    public static String getSessionId() {
        return (loginInfo != null) ? loginInfo.sessionId : null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void logout() {
        // State is cleared before the event is posted, so subscribers reading UserSession already
        // see the logged-out state.
        saveLogin(null, null);
        EventBusUtils.post(new LoginEvent(LoginEvent.LoginState.LOGOUT));
    }

    /**
     * 保存登录信息
     *
     * @param info  登录账号信息
     * @param token 微博的认证信息
     */
    public static void saveLogin(LoginInfo info, Oauth2AccessToken token) {
        loginInfo = info;
        if (token == null) {
            accessToken = null;
        } else {
            accessToken = token.getToken();
        }
        PreferenceUtils.putString("prefer_login_info", JsonConverter.toJson(info));
        if (token != null) {
            // Removes the token's bundle before serializing, which changes the caller's token
            // object; the stored JSON never includes that bundle.
            token.setBundle(null);
        }
        PreferenceUtils.putString("prefer_weibo_token", JsonConverter.toJson(token));
    }


    /**
     * 读取本地存储的登录信息
     *
     * @return 如果本地没有登录信息，返回null
     */
    private static LoginInfo loadLoginInfo() {
        String loginJson = PreferenceUtils.getString("prefer_login_info");
        return JsonConverter.fromJson(loginJson, LoginInfo.class);
    }

    /**
     * 读取本地微博的token信息。(注意：token会过期)
     *
     * @return 如果本地没有微博token的信息，返回null
     */
    private static Oauth2AccessToken loadWeiboToken() {
        String tokenJson = PreferenceUtils.getString("prefer_weibo_token");
        return JsonConverter.fromJson(tokenJson, Oauth2AccessToken.class);
    }

    /**
     * 判断是否是当前用户
     *
     * @param user 判断的用户
     * @return 是否是当前登录的用户
     */
    public static boolean isCurrentUser(User user) {
        // Depends on User.equals; a null user is never current, even when nobody is logged in.
        return user != null && user.equals(getUser());
    }


}
