/*
 * Builds share actions for a finished picture: deep-link URIs that open the Weibo client's filter
 * or compose pages, the list of share targets whose apps are present, and dispatch of a target
 * code to the QQ or WeChat managers. getShareItems assigns codes 1 to 5 and shareTo switches on
 * the same codes, so the two must change together. Both URI builders pick one filter id and one
 * sticker id from several comma-separated inputs, prefix each with 'wbc_', and launch only when
 * getWeiboVersionCode reports a version above 3364.
 */
package com.sina.weibocamera.camerakit.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.LifecycleListener;
import com.sina.weibocamera.common.manager.QQShareManager;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类只作为分享功能的工具类使用，不保存任何状态信息
 */
public class ShareHelper {

    /**
     * @return 微博客户端版本号 如果小于0 表示没有安装 大于0表示当前版本号
     */
    private static int getWeiboVersionCode() {
        int versionCode;

        PackageManager pm = BaseApplication.instance.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.sina.weibo", PackageManager.GET_CONFIGURATIONS);
            // -1 when the lookup throws because the package is absent, 0 if it returns null, else
            // the installed versionCode; callers treat 0 as present but too old.
            versionCode = pi == null ? 0 : pi.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * 打开微博客户端的滤镜页面
     */
    public static void openPicFilter(Context context, Uri picPath, String filterIds, String filterIdsEnd, String stickerIds, String stickerId, String stickerIdsEnd,
                                     String stickerIdsHead, String tags, String content, String from, String indexUrl) {
        StringBuilder builder = new StringBuilder();
        // Parameters go in raw except tags and content, which are URI-encoded; the '#' replacement
        // below then covers the whole string.
        builder.append("sinaweibo://picfilter?");

        builder.append("&pic=").append(picPath);

        String filterIdString = "";
        // A non-empty filterIdsEnd wins and its first item is used even if empty, giving a bare
        // 'wbc_'; otherwise the first non-empty item of filterIds. Example: filterIdsEnd null,
        // filterIds '12,7' gives 'wbc_12'.
        if (!TextUtils.isEmpty(filterIdsEnd)) {
            String[] filterIdArray = filterIdsEnd.split(",");
            if (filterIdArray.length > 0) {
                filterIdString = "wbc_" + filterIdArray[0];
            }
        } else if (TextUtils.isEmpty(filterIdString) && !TextUtils.isEmpty(filterIds)) {
            String[] filterIdArray = filterIds.split(",");
            if (filterIdArray.length > 0) {
                if (!TextUtils.isEmpty(filterIdArray[0])) {
                    filterIdString = "wbc_" + filterIdArray[0];
                }
            }
        }
        builder.append("&filter_id=").append(filterIdString);

        String sticker_id = "";
        String stickerIdTmp = "";
        // Precedence is stickerId, then stickerIds, then stickerIdsHead, then stickerIdsEnd; only
        // the first non-empty input is read, so an empty first item there leaves sticker_id empty
        // without trying later inputs.
        if (!TextUtils.isEmpty(stickerId)) {
            stickerIdTmp = stickerId;
            sticker_id = "wbc_" + stickerIdTmp;
        } else if (!TextUtils.isEmpty(stickerIds)) {
            String[] stickerIdArr = stickerIds.split(",");
            if (stickerIdArr.length > 0) {
                stickerIdTmp = stickerIdArr[0];
                if (!TextUtils.isEmpty(stickerIdTmp)) {
                    if (stickerIdTmp.startsWith("weibo_")) {
                        // 'weibo_88' becomes '88' and sticker_id 'wbc_88'; only the text between
                        // the first and second underscore is kept.
                        stickerIdTmp = stickerIdTmp.split("_")[1];
                        sticker_id = "wbc_" + stickerIdTmp;
                    } else {
                        sticker_id = "wbc_" + stickerIdTmp;
                    }
                }
            }
        } else if (TextUtils.isEmpty(stickerIdTmp) && !TextUtils.isEmpty(stickerIdsHead)) {
            String[] stickerIdArr = stickerIdsHead.split(",");
            if (stickerIdArr.length > 0) {
                stickerIdTmp = stickerIdArr[0];
                if (!TextUtils.isEmpty(stickerIdTmp)) {
                    sticker_id = "wbc_" + stickerIdTmp;
                }
            }
        } else if (TextUtils.isEmpty(stickerIdTmp) && !TextUtils.isEmpty(stickerIdsEnd)) {
            String[] stickerIdArr = stickerIdsEnd.split(",");
            if (stickerIdArr.length > 0) {
                stickerIdTmp = stickerIdArr[0];
                sticker_id = "wbc_" + stickerIdTmp;
            }
        }
        builder.append("&sticker_id=").append(sticker_id);
        builder.append("&tags=").append(Uri.encode(tags));
        builder.append("&sticker_topic=").append(Uri.encode(content));
        builder.append("&from=").append(from);
        builder.append("&urlindex=").append(indexUrl);

        // Escaping '#' stops Uri.parse from reading the rest as a fragment.
        String finalUrl = builder.toString().replaceAll("#", "%23");

        int weiboVersion = getWeiboVersionCode();
        // Above 3364 the URI is opened with ACTION_VIEW; 0 to 3364 shows the not-supported toast
        // and a negative value the not-found toast.
        if (weiboVersion > 3364) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(finalUrl)));
        } else if (weiboVersion >= 0) {
            ToastUtils.show(R.string.weibo_client_not_support);
        } else if (weiboVersion < 0) {
            ToastUtils.show(R.string.weibo_client_not_found);
        }
    }


    /**
     * 是否支持第三方分享
     */
    public static boolean isThirdPartyShareAvailable() {
        // Weibo is not counted; only the WeChat and QQ checks decide.
        return WeChatShareManager.getInstance().isSupported() || QQShareManager.isQQInstalled();
    }

    /**
     * 获取可用的分享项
     */
    public static List<ShareItem> getShareItems(Context context) {
        // Order is Weibo, WeChat friend, Moments, QQ, Qzone, each added only when its app check
        // passes; the third argument is the code shareTo switches on.
        List<ShareItem> items = new ArrayList<>();
        if (CollectionUtils.isWeiboInstalled(context)) {
            items.add(new ShareItem(R.drawable.share_weibo_selector, context.getResources().getString(R.string.share_weibo), 1));
        }

        if (WeChatShareManager.getInstance().isSupported()) {
            items.add(new ShareItem(R.drawable.share_weixin_selector, context.getResources().getString(R.string.share_weixin), 2));
            items.add(new ShareItem(R.drawable.share_pyq_selector, context.getResources().getString(R.string.share_pyq), 3));
        }

        if (QQShareManager.isQQInstalled()) {
            items.add(new ShareItem(R.drawable.share_qq_selector, context.getResources().getString(R.string.share_qq), 4));
            items.add(new ShareItem(R.drawable.share_qqkj_selector, context.getResources().getString(R.string.share_qq_zone), 5));
        }

        return items;
    }

    /**
     * 执行分享
     */
    public static void shareTo(BaseActivity activity, String picPath, int shareType) {
        // A missing file does nothing; code 1 (Weibo) has no case here, so it does nothing either.
        if (FileOperations.exists(picPath)) {
            switch (shareType) {
                case 4:
                    shareToQq(activity, picPath);
                    break;
                case 5:
                    shareToQzone(activity, picPath);
                    break;
                case 2:
                    WeChatShareManager.getInstance().shareImageToFriend(picPath, null);
                    break;
                case 3:
                    WeChatShareManager.getInstance().shareImageToMoments(picPath, null);
                    break;
            }
        }
    }

    private static void shareToQq(final BaseActivity activity, final String picPath) {
        // The hook is added before the share starts, so the later activity result reaches the
        // Tencent SDK with this same listener.
        final IUiListener listener = new QQShareManager.QQShareListener();
        activity.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only request code 10103 is forwarded, and the hook then removes itself; other
                // results leave it in place.
                if (requestCode == 10103) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    activity.removeLifecycleListener(this);
                }
            }
        });

        QQShareManager.getInstance().shareImageToQQ(activity, picPath, listener);
    }

    private static void shareToQzone(final BaseActivity activity, final String picPath) {
        final IUiListener listener = new QQShareManager.QQShareListener();
        activity.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Same pattern as shareToQq with request code 10104; publishToQzone gets an empty
                // string as its second argument.
                if (requestCode == 10104) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    activity.removeLifecycleListener(this);
                }
            }
        });

        QQShareManager.getInstance().publishToQzone(activity, "", picPath, listener);
    }

    /**
     * 发送微博
     */
    @Deprecated
    public static void sendWeibo(Context context, String picPath, String filterIds, String filterIdsEnd, String stickerIds, String stickerId, String stickerIdsEnd,
                                 String stickerIdsHead, String tags, String content, boolean stayWeibo) {
        StringBuilder builder = new StringBuilder();
        builder.append("sinaweibo://sendweibo?");
        // content is appended unencoded; content_type is fixed at 10 and stay_weibo is 1 or 0.
        builder.append("&content=").append(content);
        builder.append("&content_type=").append(10);
        builder.append("&from_camera=1");
        builder.append("&stay_weibo=").append(stayWeibo ? 1 : 0);

        // Both thumbnail and original name picPath; the chosen filter and sticker ids and optional
        // tags join them.
        JSONObject pic = new JSONObject();
        try {
            pic.put("thumbnail", picPath);
            pic.put("original", picPath);

            String filterIdString = "";
            if (!TextUtils.isEmpty(filterIdsEnd)) {
                String[] filterIdArray = filterIdsEnd.split(",");
                if (filterIdArray.length > 0) {
                    filterIdString = "wbc_" + filterIdArray[0];
                }
            } else if (TextUtils.isEmpty(filterIdString) && !TextUtils.isEmpty(filterIds)) {
                String[] filterIdArray = filterIds.split(",");
                if (filterIdArray.length > 0) {
                    if (!TextUtils.isEmpty(filterIdArray[0])) {
                        filterIdString = "wbc_" + filterIdArray[0];
                    }
                }
            }
            pic.put("filter_id", filterIdString);

            // Same selection as openPicFilter, except an empty first item of stickerIds still
            // yields the bare 'wbc_'.
            String sticker_id = "";
            String stickerIdTmp = "";
            if (!TextUtils.isEmpty(stickerId)) {
                stickerIdTmp = stickerId;
                sticker_id = "wbc_" + stickerIdTmp;
            } else if (!TextUtils.isEmpty(stickerIds)) {
                String[] stickerIdArr = stickerIds.split(",");
                if (stickerIdArr.length > 0) {
                    stickerIdTmp = stickerIdArr[0];
                    if (stickerIdTmp.startsWith("weibo_")) {
                        stickerIdTmp = stickerIdTmp.split("_")[1];
                        sticker_id = "wbc_" + stickerIdTmp;
                    } else {
                        sticker_id = "wbc_" + stickerIdTmp;
                    }
                }
            } else if (TextUtils.isEmpty(stickerIdTmp) && !TextUtils.isEmpty(stickerIdsHead)) {
                String[] stickerIdArr = stickerIdsHead.split(",");
                if (stickerIdArr.length > 0) {
                    stickerIdTmp = stickerIdArr[0];
                    if (!TextUtils.isEmpty(stickerIdTmp)) {
                        sticker_id = "wbc_" + stickerIdTmp;
                    }
                }
            } else if (TextUtils.isEmpty(stickerIdTmp) && !TextUtils.isEmpty(stickerIdsEnd)) {
                String[] stickerIdArr = stickerIdsEnd.split(",");
                if (stickerIdArr.length > 0) {
                    stickerIdTmp = stickerIdArr[0];
                    sticker_id = "wbc_" + stickerIdTmp;
                }
            }
            pic.put("sticker_id", sticker_id);

            try {
                // Tags must be JSON array text such as ["a","b"]; anything else is dropped and the
                // tags key left out.
                JSONArray tagArray = parseJsonArray(tags);
                pic.put("tags", tagArray);
            } catch (Exception e) {
                // ignore
            }
        } catch (JSONException e) {
            // A JSON failure only logs; the partly filled object is still sent.
            e.printStackTrace();
        }

        builder.append("&pics=").append(pic.toString());

        String finalUrl = builder.toString().replaceAll("#", "%23");

        int weiboVersion = getWeiboVersionCode();
        if (weiboVersion > 3364) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(finalUrl)));
        } else if (weiboVersion >= 0) {
            ToastUtils.show(R.string.weibo_client_not_support);
        } else if (weiboVersion < 0) {
            ToastUtils.show(R.string.weibo_client_not_found);
        }
    }

    private static JSONArray parseJsonArray(String str) throws Exception{
        // Throws for text that is not a JSON array; sendWeibo catches it.
        return new JSONArray(str);
    }
}
