package com.sina.weibocamera.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;

/**
 * The sign-in prompt: its login button signs in through WeiboLoginHelper and reports to the
 * login callback; cancel, or back, reports a cancel. Callers close it with hide(), which
 * dismisses, so a retry hung on the dismiss listener runs once the prompt is gone.
 */
public class ConfirmDialog extends Dialog {

    private final Activity mActivity;
    private WeiboLoginHelper.LoginCallback mLoginCallback;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        mActivity = activity;
        setContentView(R.layout.dialog_confirm_login);
        findViewById(R.id.confirm_login).setOnClickListener(v -> login());
        findViewById(R.id.confirm_cancel).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            if (mLoginCallback != null) {
                mLoginCallback.onLoginCancel();
            }
        });
    }

    public void setLoginCallback(WeiboLoginHelper.LoginCallback callback) {
        mLoginCallback = callback;
    }

    /**
     * Asks a signed-out user to sign in, and runs the action once the prompt is gone after a
     * successful sign-in.
     */
    public static void signInThen(Activity activity, Runnable action) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setLoginCallback(new WeiboLoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                dialog.setOnDismissListener(d -> action.run());
                dialog.hide();
            }

            @Override
            public void onLoginCancel() {
                dialog.hide();
            }

            @Override
            public void onLoginFailure() {
                dialog.hide();
            }
        });
        dialog.show();
    }

    private void login() {
        // A BaseActivity's own helper gets its activity results.
        WeiboLoginHelper helper = mActivity instanceof BaseActivity
                ? ((BaseActivity) mActivity).getLoginHelper() : new WeiboLoginHelper(mActivity);
        helper.login(mLoginCallback);
    }

    /**
     * Dismisses, so the dismiss listener runs.
     */
    @Override
    public void hide() {
        dismiss();
    }
}
