package com.sina.weibocamera.common.network.request;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.utils.ToastUtils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * What HttpResultSubscriber and ResultSubscriber share. A successful reply's payload goes to
 * onSuccess; a reply with a non-zero code and any failure of the request go to
 * onError(ApiException). The host is an Activity or Fragment whose results stop once it is gone;
 * it may be null.
 */
public abstract class RequestSubscriber<S extends ApiResponse, T> extends DisposableSubscriber<S> {

    private final Object host;

    RequestSubscriber(Object host) {
        this.host = host;
    }

    /** The payload of a successful reply. */
    abstract T payload(S response);

    protected abstract void onSuccess(T data);

    /**
     * Returns true when the error has been dealt with (an expired session signs the user out with
     * a toast); overrides call super first and show their own message when it returns false.
     */
    protected boolean onError(ApiException e) {
        if (e.errorCode == ApiErrorCode.SESSION_EXPIRED) {
            if (UserSession.isLoggedIn()) {
                UserSession.logout();
            }
            ToastUtils.show(R.string.net_session_expired);
            return true;
        }
        return false;
    }

    @Override
    public void onNext(S response) {
        if (!isAlive()) {
            dispose();
        } else if (response == null) {
            onError(new ApiException(ApiErrorCode.PARSE_ERROR, "empty response"));
        } else if (response.isSuccess()) {
            onSuccess(payload(response));
        } else {
            onError(new ApiException(response.code, response.message));
        }
    }

    @Override
    public void onError(Throwable t) {
        if (isAlive()) {
            onError(ApiException.from(t));
        }
    }

    @Override
    public void onComplete() {
    }

    private boolean isAlive() {
        if (host instanceof Activity) {
            return !((Activity) host).isDestroyed();
        }
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            return fragment.isAdded() && fragment.getActivity() != null
                    && !fragment.getActivity().isDestroyed();
        }
        return true;
    }
}
