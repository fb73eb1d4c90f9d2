package com.sina.weibocamera.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;

/**
     * weibocamera://h5?address=http://www.baidu.com&title=baidu
     * weibocamera://profile?uid=123
     * weibocamera://feed?feedid=100
     * weibocamera://topic?tid=100
     * weibocamera://startapp
     */
public class SchemeUtils {

    public static boolean handleUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String content = uri.getHost();
        LogUtils.d("SchemeUtils", "The scheme: " + uri);
        boolean handled = false;
        if ("weibocamera".equals(scheme) && content != null) {
            handled = true;
            // parse
            switch (content) {
                case "profile":
                    String uid = uri.getQueryParameter("uid");
                    if (TextUtils.isEmpty(uid)) {
                        // 兼容balloonfish的写法
                        uid = uri.getQueryParameter("id");
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        UserActivity.launchById(context, uid);
                    }
                    break;
                case "feed":
                    String feedId = uri.getQueryParameter("feedid");
                    if (!TextUtils.isEmpty(feedId)) {
                        VideoListActivity.launch(context, feedId);
                    }
                    break;
                case "topic":
                    String tid = uri.getQueryParameter("tid");
                    // A missing or unparsable tid yields the default 0, which the next check
                    // rejects along with any id of zero or below.
                    int topicId = IntUtils.parseInt(tid, 0);
                    if (topicId > 0) {
                        TopicActivity.launch(context, topicId);
                    }
                    break;
                case "h5":
                    String address = uri.getQueryParameter("address");
                    String title = uri.getQueryParameter("title");
                    if (!TextUtils.isEmpty(address)) {
                        SimpleWebViewActivity.jumpToThis(context, address, title);
                    }
                    break;
                case "startapp":
                    launchSplash(context);
                    break;
                case "takephoto":
                    // close current activity
                    EventBusUtils.post("event_weibo_close_activity");
                    // With isprocess=1 the editor route opens with from=1 and the whole uri; any
                    // other or missing value takes the camera path instead.
                    String isProcess = uri.getQueryParameter("isprocess");
                    if ("1".equals(isProcess)) {
                        // enter editor directly
                        ARouter.getInstance().build("/camera/picture_edit")
                                .withInt("from", 1)
                                .withParcelable("key_uri", uri)
                                .navigation(context);
                    } else {
                        // camera
                        ARouter.getInstance().build("/main/main").navigation(context);
                        // The main route is navigated to before the camera route, so the camera is
                        // started after it; both use the context given to handleUri.
                        ARouter.getInstance().build("/camera/camera").withBoolean("key_from_weibo", true).withParcelable
                                ("key_uri", uri).navigation
                                (context);
                    }
                    break;
                // Resets handled so that an unknown host under the weibocamera scheme is reported
                // as not handled.
                default:
                    handled = false;
            }
        }
        return handled;
    }

    /**
     * launch App splash
     *
     * @param context
     */
    public static void launchSplash(Context context) {
        // Builds a launcher-style MAIN intent aimed explicitly at SplashActivity;
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and RESET_TASK_IF_NEEDED is
        // set in every case here, unlike createStartAppIntent.
        Intent splashIntent = new Intent(Intent.ACTION_MAIN);
        splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        splashIntent.setComponent(new ComponentName(context, SplashActivity.class.getName()));
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(splashIntent);
    }

    /**
     * Parses link and maps the host to one of the create methods. Takephoto, unknown hosts, other
     * schemes and a missing or invalid required parameter all give null, so callers must check the
     * result before starting it.
     */
    public static Intent buildIntent(Context context, String link) {
        Uri parse = Uri.parse(link);
        String scheme = parse.getScheme();
        String content = parse.getHost();
        Intent intent = null;
        if ("weibocamera".equals(scheme) && content != null) {
            // parse
            switch (content) {
                case "startapp":
                    intent = createStartAppIntent(context);
                    break;
                case "h5":
                    // url
                    intent = createH5Intent(context, parse);
                    break;
                case "feed":
                    // videofeed
                    intent = createFeedIntent(context, parse);
                    break;
                case "profile":
                    // uid
                    intent = createProfileIntent(context, parse);
                    break;
                case "topic":
                    // topic
                    intent = createTopicIntent(context, parse);
                    break;
                default:
                    break;
            }
        }
        return intent;
    }

    private static Intent createStartAppIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The task-reset flag is added only while BaseApplication reports the app in the
        // background; in the foreground only NEW_TASK is set.
        if (BaseApplication.instance.isInBackground()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, SplashActivity.class);
        return intent;
    }

    private static Intent createH5Intent(Context context, Uri uri) {
        String address = uri.getQueryParameter("address");
        String title = uri.getQueryParameter("title");
        Intent intent = null;
        // The title may be null; it is stored as it is under key_title next to key_url.
        if (!TextUtils.isEmpty(address)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_url", address);
            bundle.putString("key_title", title);
            intent = new Intent(context, SimpleWebViewActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createFeedIntent(Context context, Uri uri) {
        String feedId = uri.getQueryParameter("feedid");
        Intent intent = null;
        if (!TextUtils.isEmpty(feedId)) {
            intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("key_feed_id", feedId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createProfileIntent(Context context, Uri uri) {
        String uid = uri.getQueryParameter("uid");
        Intent intent = null;
        if (!TextUtils.isEmpty(uid)) {
            intent = new Intent(context, UserActivity.class);
            // The target receives a new User, with its id set to uid, under key_user.
            User user = new User();
            user.id = uid;
            intent.putExtra("key_user", user);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createTopicIntent(Context context, Uri uri) {
        String tid = uri.getQueryParameter("tid");
        // Same rule as in handleUri: only a tid that parses to a positive int produces an intent,
        // carrying a new Topic with tid set under key_topic.
        int topicId = IntUtils.parseInt(tid, 0);
        Intent intent = null;
        if (topicId > 0) {
            intent = new Intent(context, TopicActivity.class);
            Topic topic = new Topic();
            topic.tid = topicId;
            intent.putExtra("key_topic", topic);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
