/*
 * Sends WeChat shares through a lazily created singleton that owns one IWXAPI, registered with the
 * app id as soon as it is created. Each share method wraps either a webpage URL or a local image
 * path in a WXMediaMessage, with an optional thumbnail. It then puts the message in a
 * SendMessageToWX.Req with a fresh transaction id and a scene: the chat session for friends, the
 * timeline for Moments. handleIntent passes WeChat's result intents to the caller's event handler,
 * and the responses can tell the share kinds apart by transaction prefix.
 */
package com.sina.weibocamera.common.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareManager {

    private static WeChatShareManager instance;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI wxApi;

    private WeChatShareManager() {
        wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance,APP_ID);
        // Registration happens once, before any sendReq can be made through this instance.
        wxApi.registerApp(APP_ID);
    }

    public static synchronized WeChatShareManager getInstance() {
        if (instance == null) {
            instance = new WeChatShareManager();
        }

        return instance;
    }

    public boolean isSupported() {
        // Checks only that WeChat is installed, not whether the installed version supports a given
        // share.
        return wxApi.isWXAppInstalled();
    }

    public void handleIntent(Intent data, IWXAPIEventHandler eventHandler) {
        wxApi.handleIntent(data, eventHandler);
    }

    /**
     * 返回已注册的微信开放接口 IWXAPI。
     */
    public IWXAPI getApi() {
        return wxApi;
    }

    public void shareWebpageToFriend(String title, String description, String webpageUrl, Bitmap bitmap) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null){
            // The thumbnail is encoded from the bitmap by BitmapUtils; with no bitmap the card is
            // sent without one.
            msg.thumbData = BitmapUtils.bitmapToBytes(bitmap, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix marks a friend share, so the response can be matched to its source.
        req.transaction = buildTransaction("type_friend");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public void shareImageToFriend(String imgLocalPath, byte[] thumbData) {

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgLocalPath);
        WXMediaMessage msg = new WXMediaMessage();
        // Thumbnail bytes are used as given, with no size check; null simply leaves the image
        // without a preview.
        if (thumbData != null){
            msg.thumbData = thumbData;
        }
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_friend");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public void shareWebpageToMoments(String title, String description, String webpageUrl, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null){
            msg.thumbData = BitmapUtils.bitmapToBytes(bitmap, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "type_pyq" marks Moments shares, just as "type_friend" marks chat shares.
        req.transaction = buildTransaction("type_pyq");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public void shareImageToMoments(String imgLocalPath, byte[] thumbData) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgLocalPath);
        WXMediaMessage msg = new WXMediaMessage();
        if (thumbData != null){
            msg.thumbData = thumbData;
        }
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("type_pyq");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the prefix, e.g. "type_friend" at 12345 ms
        // gives "type_friend12345"; an empty type gives just "12345". Two shares in the same
        // millisecond get the same id.
        return (TextUtils.isEmpty(type)) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
