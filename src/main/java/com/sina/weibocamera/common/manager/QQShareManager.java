/*
 * Wraps the Tencent connect SDK for sharing to QQ friends and Qzone. A lazily created singleton
 * holds one Tencent instance built from the app id and the application context. Each share method
 * packs its arguments into a Bundle under SDK keys and hands it, with the caller's Activity and
 * IUiListener, to the matching SDK call. The static isQQInstalled and openQQ work without that
 * instance, and QQShareListener is a ready-made listener that turns each outcome into a toast.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class QQShareManager {

    private static QQShareManager instance;
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private Tencent tencent;

    private QQShareManager() {
        // Bound to the application context rather than an Activity, so the singleton does not hold
        // any screen.
        tencent = Tencent.createInstance(APP_ID, BaseApplication.instance);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two Tencent instances.
     */
    public static synchronized QQShareManager getInstance() {
        if (instance == null) {
            instance = new QQShareManager();
        }
        return instance;
    }

    /**
     * 判断是否安装QQ或TIM客户端
     */
    public static boolean isQQInstalled() {
        PackageManager packageManager = BaseApplication.instance.getPackageManager();
        // Scans the full installed-package list with no extra flags and returns on the first
        // package matching either QQ or TIM.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if ("com.tencent.mobileqq".equals(packName) || "com.tencent.tim".equals(packName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void openQQ(Context context) {
        try {
            // Launches the QQ splash screen by explicit component, so TIM alone does not count
            // here. Any failure, such as QQ not being installed, is swallowed and nothing happens.
            ComponentName comp = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.SplashActivity");
            Intent intent = new Intent();
            intent.setComponent(comp);
            // NEW_TASK lets a non-Activity context start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exc) {
        }
    }

    /**
     * 给QQ好友发送图片
     *
     * @param imgLocalPath 本地图片的路径
     */
    public void shareImageToQQ(Activity activity, String imgLocalPath, IUiListener listener) {
        final Bundle params = new Bundle();
        // An image share carries only the type and the local file path, with no title or link.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgLocalPath);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * 给QQ好友发送web链接
     */
    public void shareToQQ(Activity activity, String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        // The default type is a link card, so title, summary, target URL and image URL all travel
        // together.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);

        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);

        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);

        tencent.shareToQQ(activity, params, listener);
    }


    public void shareToQzone(Activity activity, String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // Qzone takes a list of image URLs, so the single URL is wrapped; a null imageUrl becomes
        // a one-element list holding null.
        ArrayList<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

        tencent.shareToQzone(activity, params, listener);
    }

    public void publishToQzone(Activity activity, String summary, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        // The type is passed as a raw literal rather than an SDK constant; only the summary and
        // images are sent.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 3);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        ArrayList<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        tencent.publishToQzone(activity, params, listener);
    }

    /**
     * Stateless, so one instance can be reused for any of the share calls above; only errors are
     * also logged, with the SDK's message.
     */
    public static class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastUtils.show(R.string.share_success);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.error("QQManager", "QQ/Qzone share error: " + uiError.errorMessage);
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onCancel() {
            ToastUtils.show(R.string.share_cancel);
        }
    }
}
