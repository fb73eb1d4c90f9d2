/*
 * Shows a toast for the share result broadcast back by the Weibo client, only when the broadcast
 * carries weibo_camera set to true.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.utils.ToastUtils;

public class WBUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.weibo.original.send.praise.result".equals(intent.getAction())) {
            final boolean weibo = intent.getBooleanExtra("weibo_camera", false);
            if (weibo) {
                final String result = intent.getStringExtra("action_result");
                int resultCode;
                // String.valueOf turns a missing extra into the text 'null', which falls to the
                // default code -1; for example '-2' maps to 2 and shows the cancel toast.
                switch (String.valueOf(result)) {
                    case "-1":
                        resultCode = 1;
                        break;
                    case "-2":
                        resultCode = 2;
                        break;
                    case "0":
                        resultCode = 0;
                        break;
                    default:
                        resultCode = -1;
                        break;
                }
                // Codes 1 and 2 show the same cancel toast; -1 matches no case, so unknown results
                // show nothing.
                switch(resultCode) {
                    case 0:
                        ToastUtils.show(R.string.share_success);
                        break;
                    case 1:
                        ToastUtils.show(R.string.share_cancel);
                        break;
                    case 2:
                        ToastUtils.show(R.string.share_cancel);
                        break;
                }
            }
        }
    }
}
