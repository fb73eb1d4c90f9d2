/*
 * Runs the feed-level user actions (report, delete, follow toggle, Weibo repost, and sharing to
 * WeChat, QQ and Qzone) and post-processes fetched video feed lists. Report, delete and follow
 * first check connectivity. Each request goes through ApiHolder's service with
 * RxSchedulers.applySchedulers() and a ResultSubscriber. Its onSuccess shows a toast and, for
 * delete and follow, posts an EventBus event; its onError lets the base class handle the error
 * first. QQ and Qzone shares register a one-shot lifecycle listener on the calling activity so its
 * activity result reaches the Tencent SDK. filterFeeds prunes a list in place and stamps the
 * videos that remain.
 */
package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ezandroid.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.LifecycleListener;
import com.sina.weibocamera.common.base.LifecycleUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.QQShareManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiErrorCode;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.balloonfish.R;

import java.util.List;

public class FeedActions {

    /**
     * Reports the feed's status by its mid. While offline it shows the network toast and sends
     * nothing, and a null feed or status is silently ignored. The mid goes through Long.parseLong,
     * so a non-numeric mid throws NumberFormatException before any request is made.
     */
    public static void reportFeed(final Feed feed) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
        } else if (feed != null && feed.status != null) {
            ApiHolder.getService().accuseStatus(Long.parseLong(feed.status.mid))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResultSubscriber<ApiResponse>(null) {
                        @Override
                        protected void onSuccess(ApiResponse response) {
                            ToastUtils.showWithIcon(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                        }

                        @Override
                        protected boolean onError(ApiException throwable) {
                            // A duplicate-report error gets the same success toast, so reporting
                            // an already reported feed looks to the user like a fresh success.
                            if (throwable.errorCode == ApiErrorCode.DUPLICATE_OPERATION) {
                                ToastUtils.showWithIcon(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                            } else if (!super.onError(throwable)) {
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                                } else {
                                    ToastUtils.show(R.string.report_failed);
                                }
                            }
                            // Returned in every branch, including when the base handler already
                            // took the error.
                            return true;
                        }
                    });
        }
    }

    /**
     * Deletes the feed's status by mid, with the same offline and null guards and the same
     * Long.parseLong rule as reportFeed.
     */
    public static void deleteFeed(final Feed feed) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
        } else if (feed != null && feed.status != null) {
            ApiHolder.getService().destroyStatus(Long.parseLong(feed.status.mid))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResultSubscriber<ApiResponse>(null) {
                        @Override
                        protected void onSuccess(ApiResponse response) {
                            ToastUtils.showWithIcon(R.string.del_succeed, R.drawable.publish_toast_icon_success);
                            // Posted only after the server confirms the deletion, carrying the
                            // same Feed instance that was passed in; a failed delete posts
                            // nothing.
                            EventBusUtils.post(new DeleteFeedEvent(feed));
                        }

                        @Override
                        protected boolean onError(ApiException throwable) {
                            if (!super.onError(throwable)) {
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                                } else {
                                    ToastUtils.show(R.string.del_failed);
                                }
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Follows or unfollows depending on isFollowing() at call time; user must be non-null and its
     * id a numeric string for Long.parseLong. No request is sent while offline.
     */
    public static void toggleFollow(User user) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
        } else {
            // One subscriber serves both requests. On success it reads isFollowing() again to flip
            // the flag, so the toast and the new value match the request chosen below as long as
            // nothing else changes the flag mid-request. For example, a followed user triggers
            // destroyFriendship, and success sets following to false and shows the cancel message.
            ResultSubscriber<ApiResponse> subscriber = new ResultSubscriber<ApiResponse>(null) {
                @Override
                protected void onSuccess(ApiResponse response) {
                    if (user.isFollowing()) {
                        user.setFollowing(false);
                        ToastUtils.showText(CameraApplication.instance.getString(R.string.cancel_attention_success));
                    } else {
                        user.setFollowing(true);
                        ToastUtils.showText(CameraApplication.instance.getString(R.string.add_attention_success));
                    }
                    // Posted after the flag is already updated, so subscribers see the new
                    // following state; the second argument is always false here.
                    EventBusUtils.post(new FollowEvent(user, false));
                }

                @Override
                protected boolean onError(ApiException throwable) {
                    // Apart from the offline toast, an error that the base class declines shows
                    // nothing and leaves the local following flag unchanged.
                    if (!super.onError(throwable)) {
                        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                            ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                        }
                    }
                    return true;
                }
            };
            if (user.isFollowing()) {
                ApiHolder.getService().destroyFriendship(Long.parseLong(user.id))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(subscriber);
            } else {
                ApiHolder.getService().createFriendship(Long.parseLong(user.id))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(subscriber);
            }
        }
    }

    /**
     * Reposts the feed's status to Weibo with a generated message. There is no connectivity check,
     * and feed and feed.status must be non-null, as must feed.status.user when the status has no
     * videos.
     */
    public static void shareToWeibo(Context context, final Feed feed) {
        String shareMessageStr;
        // A status with at least one video gets a fixed message. Anything else, including a status
        // with no media, gets the two description strings around the author name, with share_url
        // appended.
        if (feed.status.videos != null && feed.status.videos.size() > 0) {
            shareMessageStr = context.getString(R.string.share_video_to_weibo);
        } else {
            shareMessageStr = context.getString(R.string.share_to_weibo_des_1) + feed.status.user.name +
                    " " + context.getString(R.string.share_to_weibo_des_2) +
                    feed.status.share_url;
        }

        // The server receives the message as "status" and the original mid as "mid"; here the mid
        // is sent as a string, unlike the parsed long used by the other requests.
        HttpParam params = new HttpParam();
        params.put("status", shareMessageStr);
        params.put("mid", feed.status.mid);
        ApiHolder.getService().repostStatus(params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(null) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.share_success);
                    }

                    @Override
                    protected boolean onError(ApiException throwable) {
                        if (!super.onError(throwable)) {
                            ToastUtils.show(R.string.share_failed);
                        }
                        return true;
                    }
                });
    }

    /**
     * Builds share text, link and cover image from the feed and sends them to the target chosen by
     * type: 2 is a WeChat friend, 3 WeChat moments, 4 QQ and 5 Qzone; any other value does
     * nothing. Videos take priority over pictures. A status with neither leaves text, url and
     * imageUrl as empty strings but still shares the title.
     */
    public static void shareToThirdParty(BaseActivity activity, Feed feed, int type) {
        String text = "";
        String url = "";
        String title = feed.status.title;
        String imageUrl = "";
        Status status = feed.status;
        if (CollectionUtils.isNotEmpty(status.videos)) {
            // Someone else's feed links to the author's mobile Weibo page and credits the author
            // by name. The user's own feed uses the session user id and a first-person publishing
            // message. Both URLs take the form host/uid/mid.
            if (!isMyFeed(feed)) {
                text = "我分享了@" + status.user.name + "的视频";
                url = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
            } else {
                url = "http://m.weibo.cn/" + UserSession.getUserId() + "/" + status.mid;
                text = "我在河豚小视频发布了视频";
            }
            // Only the first media item supplies the preview image, and the WeChat calls below are
            // not given imageUrl, so it reaches QQ and Qzone only.
            imageUrl = status.videos.get(0).imageUrl;
        } else if (CollectionUtils.isNotEmpty(status.pics)) {
            if (!isMyFeed(feed)) {
                text = "我分享了@" + feed.status.user.name + "的照片";
                url = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
            } else {
                url = "http://m.weibo.cn/" + UserSession.getUserId() + "/" + status.mid;
                text = "我在河豚小视频发布了照片";
            }
            imageUrl = status.pics.get(0).thumbnailPic;
        }

        switch (type) {
            case 2:
                WeChatShareManager.getInstance().shareWebpageToFriend(text, title, url, null);
                break;
            case 3:
                WeChatShareManager.getInstance().shareWebpageToMoments(text, title, url, null);
                break;
            case 4:
                shareToQQ(activity, text, url, title, imageUrl);
                break;
            case 5:
                shareToQzone(activity, text, url, title, imageUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the result listener on the activity before starting the share. The SDK's result,
     * delivered through onActivityResult, can then be handed to Tencent.onActivityResultData with
     * the same QQShareListener that the share call receives.
     */
    private static void shareToQQ(BaseActivity activity, final String summary, final String targetUrl,
                                  final String title, final String imageUrl) {
        final IUiListener qqShareListener = new QQShareManager.QQShareListener();
        activity.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 10103: QQ share request code
                if (requestCode == 10103) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                    // The listener removes itself after the first matching result, so each share
                    // handles one result; results with other request codes are ignored and leave
                    // it registered.
                    activity.removeLifecycleListener(this);
                }
            }
            @Override
            public void onDestroy() {
                // If the activity is destroyed before a matching result arrives, cleanup goes
                // through LifecycleUtils.onDestroy instead of the removal above.
                LifecycleUtils.onDestroy(this);
            }
        });
        QQShareManager.getInstance().shareToQQ(activity, summary, title, targetUrl, imageUrl, qqShareListener);
    }

    /**
     * Same flow as shareToQQ, but for Qzone and its own request code.
     */
    private static void shareToQzone(BaseActivity activity, final String summary, final String targetUrl,
                                     final String title, final String imageUrl) {
        final IUiListener qqShareListener = new QQShareManager.QQShareListener();
        activity.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 10104: Qzone share request code
                if (requestCode == 10104) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                    activity.removeLifecycleListener(this);
                }
            }
            @Override
            public void onDestroy() {
                LifecycleUtils.onDestroy(this);
            }
        });
        QQShareManager.getInstance().shareToQzone(activity, summary, title, targetUrl, imageUrl, qqShareListener);
    }

    /**
     * True only for a feed whose author id is non-empty and equal to the logged-in user's id; a
     * null feed, status or author counts as someone else's.
     */
    private static boolean isMyFeed(Feed feed) {
        if (feed != null && feed.status != null && feed.status.user != null) {
            String uid = feed.status.user.id;
            if (!TextUtils.isEmpty(uid) && uid.equals(UserSession.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether any feed in the list has a non-empty mid equal to status.mid; a null or empty
     * list gives false, and status itself must be non-null. The loop keeps going after a match
     * instead of breaking, so it always makes one full pass.
     */
    private static boolean containsStatus(List<Feed> feeds, Status status) {
        boolean flag = false;
        if (CollectionUtils.isNotEmpty(feeds)) {
            for (Feed feed : feeds) {
                flag = flag || (feed != null && feed.status != null &&
                        !TextUtils.isEmpty(feed.status.mid) &&
                        feed.status.mid.equals(status.mid));
            }
        }
        return flag;
    }

    /**
     * 二次过滤无效的视频流
     */
    public static void filterFeeds(List<Feed> feeds, List<Feed> myFeedList, long timeStamp) {
        // A timestamp of zero or less returns at once and leaves the list wholly unfiltered, null
        // entries included. Otherwise feeds is edited in place. An entry is dropped if it is null,
        // has no status or no videos, or its first video is null or has an empty video URL. It is
        // also dropped if its mid already appears in myFeedList.
        if (timeStamp <= 0) {
            return;
        }
        int feedSize = feeds.size();
        Feed feed;
        Status status;
        Video video;
        // Walks from the last index down, so remove(j) only shifts entries already visited. For
        // example, [A, null, B without videos] removes B at j=2 and the null at j=1, keeps A at
        // j=0, and leaves [A].
        for (int j = feedSize - 1; j >= 0; j--) {
            feed = feeds.get(j);
            if (feed == null) {
                feeds.remove(j);
                continue;
            }

            status = feed.status;
            if (status == null) {
                feeds.remove(j);
                continue;
            }

            if (status.videos == null || status.videos.size() < 1) {
                feeds.remove(j);
                continue;
            }

            video = status.videos.get(0);
            if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
                feeds.remove(j);
                continue;
            }

            // 过滤掉 myFeedList 中已有的视频
            if (containsStatus(myFeedList, status)) {
                feeds.remove(j);
                continue;
            }

            // 预加载封面
            ImageLoader2.loadImage(video.imageUrl, (ImageLoadingListener)null);
            video.setTimeStamp(timeStamp);
            // For logged-out users the following, like and follows-me flags are reset to false;
            // status.user is dereferenced here without a check, so every feed kept must have an
            // author.
            if (!UserSession.isLoggedIn()) {
                feed.status.user.setFollowing(false);
                feed.status.setLike(false);
                feed.status.user.setFollowingMe(false);
            }
        }
    }

    /**
     * Runs the same filtering with null passed as the exclusion list.
     */
    public static void filterFeedsWithoutExclusion(List<Feed> feeds, long timeStamp) {
        filterFeeds(feeds, null, timeStamp);
    }
}
