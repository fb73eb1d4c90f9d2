/*
 * Stand-in for the QQ SDK's entry point. A share hands its parameters to the QQ (or TIM) client
 * with startActivityForResult (request 10103 for QQ, 10104 for Qzone); the client's answer comes
 * back through onActivityResultData. With no client installed the listener gets an error at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String[] CLIENTS = {"com.tencent.mobileqq", "com.tencent.tim"};

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE, listener);
    }

    /**
     * Hands a share result to the listener: RESULT_OK completes with the returned extras, any
     * other result is a cancel.
     *
     * @return false when the request is not a QQ share
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? new Bundle() : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }

    private void share(Activity activity, Bundle params, String target, int requestCode,
                       IUiListener listener) {
        for (String client : CLIENTS) {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(client);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                intent.putExtras(params);
                intent.putExtra("app_id", appId);
                intent.putExtra("share_target", target);
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }
}
