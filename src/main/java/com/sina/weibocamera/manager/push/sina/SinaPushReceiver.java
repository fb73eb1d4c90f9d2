/*
 * Turns broadcasts from the Sina push service into PushCallback calls on the main thread. The
 * intent's integer "action" extra picks the path: a gdid registration, a data packet whose JSON
 * "extra" holds a PushMessage, or a channel-switch result. Each path builds a PushResult or
 * PushNotification with Target.NONE and posts it to the listener. The listener is one static field
 * set through setListener, so it must be set before broadcasts arrive, or they are handled without
 * any callback.
 */
package com.sina.weibocamera.manager.push.sina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.push.model.ActionResult;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.manager.push.PushCallback;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.manager.push.payload.PushMessage;
import com.sina.weibocamera.manager.push.payload.PushNotification;
import com.sina.weibocamera.manager.push.payload.PushResult;

import org.json.JSONObject;

public class SinaPushReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance the system creates sees the same callback; when it is
     * null, each branch skips its callback.
     */
    private static PushCallback listener;

    /**
     * Every callback is posted through the main looper, so listener methods run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setListener(PushCallback callback) {
        listener = callback;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing action gives -1, which matches no case, so the intent is ignored.
        int action = intent.getIntExtra("action", -1);

        switch (action) {
            case 10003: {
                Bundle bundle = intent.getBundleExtra("KEY_MSG_GDID");
                // When parsing gives null, the callback is skipped; on success only gdid is
                // filled, and resultCode stays 0.
                GdidServiceMsg msg = (GdidServiceMsg) new GdidServiceMsg().parserFromBundle(bundle);
                if (msg != null && listener != null) {
                    final PushResult result = new PushResult();
                    result.gdid = msg.getGdid();
                    result.target = Target.NONE;
                    mainHandler.post(() -> listener.onRegister(context, result));
                }
            }
            break;

            case 10001: {
                PushDataPacket dataPacket = intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
                if (dataPacket == null) {
                    break;
                }
                try {
                    // The packet's raw JSON is parsed here; a malformed string throws, ends in the
                    // catch below, and no listener is called.
                    JSONObject jsonObject = new JSONObject(dataPacket.getSrcJson());
                    // The null fallback makes a missing key give null, which TextUtils.isEmpty
                    // then treats as empty.
                    String extra = jsonObject.optString("extra", null);
                    LogUtils.debug("PushHelper", extra);
                    if (!TextUtils.isEmpty(extra)) {
                        PushMessage message = JsonConverter.fromJson(extra, PushMessage.class);
                        // A message without the weibocamera object is dropped; only messages
                        // carrying a scheme holder reach onMessage.
                        if (listener != null && message != null && message.weiboCamera != null) {
                            final PushNotification notification = new PushNotification();
                            notification.title = message.title;
                            notification.content = message.content;
                            notification.scheme = message.weiboCamera.scheme;
                            notification.target = Target.NONE;
                            mainHandler.post(() -> listener.onMessage(context, notification));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("PushHelper", e);
                }
            }
            break;

            case 10008: {
                ActionResult actionResult = intent.getParcelableExtra("KEY_MSG_ACTION_SWITCH_CHANNEL");
                // Result code 1 is only logged. Any other code goes to onRegister with its code
                // and reason and a null gdid, so a listener tells this failure apart from a gdid
                // registration by those fields.
                if (actionResult.getResultCode() == 1) {
                    LogUtils.info("PushHelper", "mps open channel success, ready to receive push msg.");
                } else {
                    LogUtils.warn("PushHelper", "mps can not receive push msg now.");
                    if (listener != null) {
                        final PushResult result = new PushResult();
                        result.resultCode = actionResult.getResultCode();
                        result.reason = actionResult.getReason();
                        result.target = Target.NONE;
                        mainHandler.post(() -> listener.onRegister(context, result));
                    }
                }
            }
            break;
        }
    }

}
