package com.sina.weibocamera.common.network.request;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.utils.ToastUtils;

/**
 * What a subscriber was given as its host: an Activity or Fragment whose results stop once it is
 * gone, or a loading Dialog or View that is shown while the request runs. Also holds the error
 * handling shared by HttpResultSubscriber and ResultSubscriber.
 */
class RequestHost {

    private final Object host;

    RequestHost(Object host) {
        this.host = host;
    }

    boolean isAlive() {
        if (host instanceof Activity) {
            return !((Activity) host).isDestroyed();
        }
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            return fragment.isAdded() && fragment.getActivity() != null
                    && !fragment.getActivity().isDestroyed();
        }
        if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            return fragment.isAdded() && !fragment.getActivity().isDestroyed();
        }
        return true;
    }

    void onStart() {
        if (host instanceof Dialog && !((Dialog) host).isShowing()) {
            ((Dialog) host).show();
        } else if (host instanceof View) {
            ((View) host).setVisibility(View.VISIBLE);
        }
    }

    void onFinish() {
        if (host instanceof Dialog && ((Dialog) host).isShowing()) {
            ((Dialog) host).dismiss();
        } else if (host instanceof View) {
            ((View) host).setVisibility(View.GONE);
        }
    }

    /**
     * The base error hook: an expired session signs the user out with a toast. Returns true when
     * the error was dealt with here, so callers show their own message only for false.
     */
    static boolean handleError(ApiException e) {
        if (e.errorCode == ApiErrorCode.SESSION_EXPIRED) {
            if (UserSession.isLoggedIn()) {
                UserSession.logout();
            }
            ToastUtils.show(R.string.net_session_expired);
            return true;
        }
        return false;
    }
}
