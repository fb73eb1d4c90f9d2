/*
 * Stand-in for the push SDK's channel. There is no push service here: opening the channel
 * registers this install (a gdid kept in the SDK's preferences) and delivers the registration,
 * then the channel's "open" result, to the app's receiver as the SDK's broadcast (ACTION_MESSAGE,
 * int extra "action": 10003 with bundle KEY_MSG_GDID, then 10008 with KEY_MSG_ACTION_SWITCH_CHANNEL).
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;

import com.sina.push.model.ActionResult;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.push.utils.PreferenceUtil;

public class PushManager {
    public static final String ACTION_MESSAGE = "com.sina.push.action.MESSAGE";
    public static final int ACTION_GDID = 10003;
    public static final int ACTION_SWITCH_CHANNEL = 10008;

    private static PushManager instance;
    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void initPushChannel(String appId, String pushAppId, String appKey, String pushAppKey) {
        String gdid = PreferenceUtil.getInstance(context).getGdid();
        Intent register = message(ACTION_GDID);
        register.putExtra("KEY_MSG_GDID", new GdidServiceMsg(gdid).toBundle());
        context.sendBroadcast(register);

        Intent open = message(ACTION_SWITCH_CHANNEL);
        open.putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL", new ActionResult(1, "channel open"));
        context.sendBroadcast(open);
    }

    private Intent message(int action) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }
}
