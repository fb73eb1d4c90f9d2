/*
 * Keeps this device's push client id (gdid) and aid, saved in preferences, and reports them and
 * user tags to the push server. updateIds is the entry point: it stores a non-empty aid, uploads a
 * changed client id and then resends the full tag set. updateTag sends a single tag and is driven
 * by login and logout events from the event bus. Each request gets common parameters, a signature
 * over the encoded parameters with a secret appended, and a signature header. Requests go out only
 * while the network is connected, and tag requests also need a gdid.
 */
package com.sina.weibocamera.manager.push;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.AppFlags;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.SignUtils;
import com.sina.weibocamera.manager.api.ApiHolder;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push tag can be used to push target users.
 */
public class PushTagManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PushTagManager instance;

    /**
     * Last client id seen. updateIds compares each new id with it to decide whether an upload is
     * needed.
     */
    private String gdid;
    private String aid;

    /**
     * Restoring the saved ids means an unchanged gdid is not uploaded again after a restart.
     * Registering here lets onEvent receive LoginEvent.
     */
    private PushTagManager() {
        gdid = PreferenceUtils.getString("key_push_gdid");
        aid = PreferenceUtils.getString("key_push_aid");

        EventBusUtils.register(this);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and register with the
     * event bus only once.
     */
    public static synchronized PushTagManager getInstance() {
        if (instance == null) {
            instance = new PushTagManager();
        }
        return instance;
    }

    /**
     * To submit android gdid and aid to server
     *
     * @param gdid gdid
     * @param aid  aid
     */
    public void updateIds(final String gdid, String aid) {
        // An empty aid is ignored and the previous aid stays in use.
        if (!TextUtils.isEmpty(aid)) {
            this.aid = aid;
            PreferenceUtils.putString("key_push_aid", this.aid);
        }
        if (!TextUtils.isEmpty(gdid)) {
            // Compares against the stored value before it is overwritten. For example, with "A"
            // stored and "B" received, it uploads old A and new B. Receiving "A" again uploads
            // nothing but still refreshes the tags.
            if (!gdid.equals(this.gdid)) {
                uploadClientId(gdid, this.gdid);
            }
            // Update new gdid.
            this.gdid = gdid;

            PreferenceUtils.putString("key_push_gdid", this.gdid);
            // Runs for every non-empty gdid, changed or not.
            updateAllTags();
        }
    }

    private void uploadClientId(final String newClientId, final String oldClientId) {
        // When offline the upload is skipped. Because updateIds still stores the new gdid, a later
        // call with the same id does not trigger the upload.
        if (NetworkUtils.isConnected(BaseApplication.instance)) {
            HttpParam params = new HttpParam();
            // "-" is sent when there is no earlier id, such as on the first registration.
            params.put("oldClientId", TextUtils.isEmpty(oldClientId) ? "-" : oldClientId);
            params.put("newClientId", newClientId);

            addCommonParams(params);
            // The signature covers every parameter, including the common ones, so addCommonParams
            // must run before signing. A parameter added after this line would not be covered.
            String signature = SignUtils.sign(HttpParam.build(params) + "YOUR_PUSH_SIGN_SECRET");
            Map<String, String> header = new ArrayMap<>();
            header.put("signature", signature);
            // No handler is given here beyond the default ResultSubscriber.
            ApiHolder.getService().fetchUrl(
                    PushApi.UPDATE_CLIENT_ID,
                    header,
                    params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(ResultSubscriber.create());
        }
    }

    /**
     * Update all tags.
     */
    public void updateAllTags() {
        if (!TextUtils.isEmpty(gdid) && NetworkUtils.isConnected(BaseApplication.instance)) {
            HttpParam params = new HttpParam();
            params.put("clientId", gdid);
            params.put("aid", aid);
            // Holds the uid, version and lastAccess tags. It is sent as one JSON string in "ops".
            JSONArray array = buildTagsArray();
            params.put("ops", String.valueOf(array));

            addCommonParams(params);
            String signature = SignUtils.sign(HttpParam.build(params) + "YOUR_PUSH_SIGN_SECRET");
            Map<String, String> header = new ArrayMap<>();
            header.put("signature", signature);
            ApiHolder.getService().fetchUrl(
                    PushApi.UPDATE_ALL_TAGS,
                    header,
                    params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResultSubscriber(null) {
                        @Override
                        protected void onSuccess(ApiResponse response) {
                            if (response.isSuccess()) {
                                LogUtils.d("PushHelper", "Update all tag success.");
                            } else {
                                LogUtils.e("PushHelper", "Update all tag failed:" + response.message);
                            }
                        }

                        @Override
                        protected boolean onError(ApiException e) {
                            LogUtils.e("PushHelper", "Update all tag failed:" + e);
                            return true;
                        }
                    });
        }
    }

    /**
     * Update tag
     *
     * @param tagId tag id
     * @param ops   0: update 1: remove
     */
    public void updateTag(final int tagId, int ops) {
        // Same preconditions as updateAllTags: a known gdid and a connected network.
        if (!TextUtils.isEmpty(gdid) && NetworkUtils.isConnected(BaseApplication.instance)) {
            HttpParam params = new HttpParam();
            params.put("clientId", gdid);
            params.put("aid", aid);

            // Tag parameters must be added before the common parameters and before signing,
            // because they are part of the signed string.
            addTagParams(params, tagId, ops);
            addCommonParams(params);

            // tagName is missing when an unknown tagId is given, or for updateTag(1, 0) while no
            // user is logged in. In those cases no request is sent.
            if (params.containsKey("tagName")) {
                String signature = SignUtils.sign(HttpParam.build(params) + "YOUR_PUSH_SIGN_SECRET");
                Map<String, String> header = new ArrayMap<>();
                header.put("signature", signature);
                ApiHolder.getService().fetchUrl(
                        PushApi.UPDATE_TAG,
                        header,
                        params)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ResultSubscriber(null) {
                            // This field initializer runs once, when the subscriber is created.
                            // The name is resolved only for the log messages.
                            String tagName = getTagName(tagId);

                            @Override
                            protected void onSuccess(ApiResponse response) {
                                if (response.isSuccess()) {
                                    LogUtils.d("PushHelper", "Update tag [" + tagName + "] success.");
                                } else {
                                    LogUtils.e("PushHelper", "Update tag [" + tagName + "] failed: " + response.message);
                                }
                            }

                            @Override
                            protected boolean onError(ApiException e) {
                                LogUtils.e("PushHelper", "Update tag [" + tagName + "] failed: " + e);
                                return true;
                            }
                        });
            }
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // Login sets the uid tag and logout resets it. Any other login state is ignored.
        if (LoginEvent.LoginState.LOGIN_SUCCEED == event.state) {
            updateTag(1, 0);
        } else if (LoginEvent.LoginState.LOGOUT == event.state) {
            updateTag(1, 1);
        }
    }

    /**
     * Added to every request, including the device id from AppFlags.
     */
    private void addCommonParams(HttpParam params) {
        params.put("cdAppid", "YOUR_CD_APP_ID");
        params.put("token", "YOUR_PUSH_TOKEN");
        params.put("platform", "ANDROID");
        params.put("version", "1.0.0");
        params.put("device", AppFlags.getDeviceId());
    }

    private void addTagParams(HttpParam params, int tagId, int ops) {
        // tagId 1 is uid, 2 is version and 3 is lastAccess. Any other id adds no parameters, so
        // updateTag sends nothing.
        switch (tagId) {
            case 1:
                if (1 == ops) {
                    // User logout
                    params.put("tagType", "INT");
                    params.put("tagName", "uid");
                    // Logout sends 0, the same value buildUidTag reports for a logged-out user.
                    params.put("intValues", 0);
                } else {
                    if (UserSession.isLoggedIn()) {
                        // User login
                        params.put("tagType", "INT");
                        params.put("tagName", "uid");
                        params.put("intValues", UserSession.getUserId());
                    }
                }
                break;
            case 2:
                params.put("tagType", "TEXT");
                params.put("tagName", "version");
                params.put("textValues", "1.0.0");
                break;
            case 3:
                params.put("tagType", "INT");
                params.put("tagName", "lastAccess");
                // Seconds since the epoch. Integer division drops the milliseconds, so 12345678 ms
                // becomes 12345.
                params.put("intValues", System.currentTimeMillis() / 1000);
            default:
                break;
        }
    }

    /**
     * Build tags
     *
     * @return JsonArray
     */
    private JSONArray buildTagsArray() {
        // The array holds the tags in the order uid, version, lastAccess. Its field names are
        // snake_case, unlike the camelCase parameters that updateTag sends.
        JSONArray tagsArray = new JSONArray();

        // Uid
        JSONObject jsonObject = buildUidTag();
        if (jsonObject != null) {
            tagsArray.put(jsonObject);
        }

        // Version
        jsonObject = buildVersionTag();
        if (jsonObject != null) {
            tagsArray.put(jsonObject);
        }

        // LastAccess
        jsonObject = buildLastAccessTag();
        if (jsonObject != null) {
            tagsArray.put(jsonObject);
        }

        return tagsArray;
    }

    private JSONObject buildUidTag() {
        JSONObject uidTag = null;
        try {
            uidTag = new JSONObject();
            uidTag.put("type", 2);
            uidTag.put("tag_type", "INT");
            uidTag.put("tag_name", "uid");
            JSONArray values = new JSONArray();
            // A logged-out user is reported as uid 0.
            values.put(UserSession.isLoggedIn() ? UserSession.getUserId() : 0);
            uidTag.put("int_values", values);
        } catch (JSONException e) {
            LogUtils.e("PushHelper", e);
        }

        return uidTag;
    }

    private JSONObject buildVersionTag() {
        JSONObject versionTag = null;
        try {
            versionTag = new JSONObject();
            versionTag.put("type", 2);
            versionTag.put("tag_type", "TEXT");
            versionTag.put("tag_name", "version");  // 标签名
            JSONArray values = new JSONArray();
            values.put("1.0.0");
            versionTag.put("text_values", values);
        } catch (JSONException e) {
            LogUtils.e("PushHelper", e);
        }

        return versionTag;
    }

    private JSONObject buildLastAccessTag() {
        JSONObject lastAccessTag = null;
        try {
            lastAccessTag = new JSONObject();
            lastAccessTag.put("type", 2);
            lastAccessTag.put("tag_type", "INT");
            lastAccessTag.put("tag_name", "lastAccess");
            JSONArray values = new JSONArray();
            // Uses the same seconds value as tagId 3 in addTagParams.
            values.put(System.currentTimeMillis() / 1000);
            lastAccessTag.put("int_values", values);
        } catch (JSONException e) {
            LogUtils.e("PushHelper", e);
        }

        return lastAccessTag;
    }

    /**
     * Mirrors the tagId mapping in addTagParams and is used only in log messages. An unknown id
     * gives "".
     */
    private String getTagName(int tagId) {
        String name = "";
        switch (tagId) {
            case 1:
                name = "uid";
                break;
            case 2:
                name = "version";
                break;
            case 3:
                name = "lastAccess";
                break;
            default:
                break;
        }

        return name;
    }
}
