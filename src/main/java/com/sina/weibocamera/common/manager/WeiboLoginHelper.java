/*
 * Runs Weibo SSO login and turns its result into an app session. login stores the caller's
 * callback and starts authorization, and the host Activity must forward its onActivityResult here
 * so the SDK can deliver the result. On success, the Weibo token and uid are exchanged with the
 * app's backend login API. The returned LoginInfo is then saved with the token in UserSession, a
 * login event is broadcast, an analytics event is sent, and the callback is told. Cancellation and
 * failures at either step report to the callback too.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibocamera.common.manager.api.ApiGenerator;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;

public class WeiboLoginHelper {

    private SsoHandler ssoHandler;

    private LoginCallback callback;

    public WeiboLoginHelper(Activity activity) {
        // The SsoHandler is tied to this Activity, so a helper should not outlive it.
        ssoHandler = new SsoHandler(activity);
    }

    private void startAuthorize() {
        ssoHandler.authorize(authListener);
    }

    public void login(LoginCallback callback) {
        // Each login replaces the previous callback, so only the latest caller is notified.
        this.callback = callback;
        startAuthorize();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding from the Activity's own onActivityResult, the SSO result is
        // never delivered to authListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginCancel();

        void onLoginFailure();
    }

    private WbAuthListener authListener = new WbAuthListener() {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token string and uid go to the backend with the app key, with RxSchedulers
            // applied before subscribing.
            ApiGenerator.getService().login(token.getToken(), token.getUid(), "YOUR_WEIBO_APP_KEY")
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultSubscriber<LoginInfo>(null) {
                @Override
                protected void onSuccess(LoginInfo response) {
                    // Saved before the event is posted, so subscribers reading UserSession already
                    // see the new user.
                    UserSession.saveLogin(response, token);
                    EventBusUtils.post(new LoginEvent(LoginEvent.LoginState.LOGIN_SUCCEED));
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("login", "yes");
                    StatisticsManager.onPageEventWithParams("30000009", "2247", params);
                    if (callback != null) {
                        callback.onLoginSuccess();
                    }
                }

                @Override
                protected boolean onError(ApiException apiException) {
                    if (callback != null) {
                        callback.onLoginFailure();
                    }
                    // The callback is told first; the error then goes to the base subscriber's
                    // default handling, and its return value is passed on.
                    return super.onError(apiException);
                }
            });
        }

        @Override
        public void cancel() {
            if (callback != null) {
                callback.onLoginCancel();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (callback != null) {
                callback.onLoginFailure();
            }
            // A toast is shown only when the SDK gives a non-empty message; the callback is
            // notified either way.
            if (!TextUtils.isEmpty(errorMessage.getErrorMessage())){
                ToastUtils.show(errorMessage.getErrorMessage());
            }
        }


    };
}
