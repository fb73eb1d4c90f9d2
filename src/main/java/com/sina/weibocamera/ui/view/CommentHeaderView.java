/*
 * Header above a feed's comments showing the author, the rich-text title, like and comment counts,
 * the liker list, and like, comment and share buttons. bindFeed stores the feed and fills the
 * views, hiding the whole header when the feed, its status or its user is missing. The like button
 * runs toggleLike directly or after sign-in; toggleLike sends a create or destroy request, and on
 * success updates the feed's like flag, count and liker list, posts a LikeEvent and refreshes the
 * like views. likeInFlight and pendingLikeAction are shared with the subscriber so one request
 * runs at a time.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.utils.RichTextParser;
import com.sina.weibocamera.utils.span.LinkMovementClickMethod;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentHeaderView extends LinearLayout {

    private Context context;
    private UserHeadRoundedImageView userIconView;
    private TextView userNameView;
    private TextView contentView;
    private ImageView likeIconView;
    private TextView likeCountView;
    private TextView commentCountView;
    private LikeListView likeListView;

    private Feed feed;
    /**
     * Set while a like request is running so further taps are ignored; cleared in both the success
     * and error callbacks.
     */
    private boolean likeInFlight = false;
    /**
     * Direction of the running request, true to add a like and false to remove it; the success
     * callback reads it to choose how to update the feed.
     */
    private boolean pendingLikeAction = false;

    /**
     * Builds the views and binds the feed at once; the attribute-set constructor leaves the feed
     * null until bindFeed is called.
     */
    public CommentHeaderView(Context context, Feed feed) {
        super(context);
        this.feed = feed;
        initViews(context);
        bindFeed(feed);
    }

    public CommentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflateUtils.inflate(context, R.layout.vw_video_comment_header, this);
        userIconView = (UserHeadRoundedImageView) findViewById(R.id.home_comment_user_icon);
        userNameView = (TextView) findViewById(R.id.home_comment_user_name);
        contentView = (TextView) findViewById(R.id.home_comment_content);

        likeIconView = (ImageView) findViewById(R.id.home_comment_icon_like);
        likeCountView = (TextView) findViewById(R.id.home_comment_text_like);

        // A logged-in user toggles at once; otherwise the context is cast to Activity for the
        // sign-in dialog, so it must be one.
        findViewById(R.id.home_comment_btn_like).setOnClickListener(v -> {
            if (!UserSession.isLoggedIn()) {
                // The like runs once the login dialog has closed.
                ConfirmDialog.signInThen((Activity) this.context, this::toggleLike);
            } else {
                toggleLike();
            }
        });

        likeListView = (LikeListView) findViewById(R.id.home_comment_like_list);

        commentCountView = (TextView) findViewById(R.id.home_comment_text_comment);

        findViewById(R.id.home_comment_btn_more).setOnClickListener(v -> showShareDialog());

    }

    public void setCommentClickListener(OnClickListener listener) {
        findViewById(R.id.home_comment_btn_comment).setOnClickListener(listener);
    }

    private void showShareDialog() {
        // The share dialog needs a BaseActivity, so from any other context the button does
        // nothing.
        if (context instanceof BaseActivity) {
            ShareDialog dialog = new ShareDialog((BaseActivity) context);
            dialog.setFeed(feed);
            dialog.show();
        }
    }

    public void bindFeed(Feed feed) {
        this.feed = feed;
        // The feed is stored even when null, so getFeed returns whatever was last bound.
        if (feed == null || feed.status == null || feed.status.user == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        this.feed = feed;
        userNameView.setText(feed.status.user.screenName);
        userIconView.updateView(feed.status.user);
        if (!TextUtils.isEmpty(feed.status.title)) {
            contentView.setText(RichTextParser.getDisplayContent(feed.status.title, context));
            contentView.setVisibility(VISIBLE);
            contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
        } else {
            contentView.setVisibility(GONE);
        }

        updateLikeAndCommentViews();

        int likeCount = 0;
        // An empty like count is treated as zero when filling the liker list.
        if (!TextUtils.isEmpty(feed.status.like_count)) {
            likeCount = Integer.parseInt(feed.status.like_count);
        }
        likeListView.setLikes(feed.status.mid, feed.likeUsers, likeCount);

        // 自己发布的内容，所有评论都可删除
        if (feed.comments != null && feed.comments.size() > 0) {
            // The author check needs a logged-in user and a non-null author id; a match marks
            // every loaded comment deletable.
            String id = feed.status.user.id;
            if (UserSession.getUser() != null && id != null && id.equals(UserSession.getUserId())) {
                for (Comment comment : feed.comments) {
                    comment.canDelete = true;
                }
            }
        }

    }

    public Feed getFeed() {
        return feed;
    }

    private void updateLikeAndCommentViews() {

        // The heart image follows the status's liked flag; counts of zero or less show as "0".
        if (feed.status.isLike()) {
            likeIconView.setImageResource(R.drawable.heart3);
        } else {
            likeIconView.setImageResource(R.drawable.heart2);
        }

        int likeCount = IntUtils.parseInt(feed.status.like_count);
        if (likeCount > 0) {
            likeCountView.setText(IntUtils.formatCount(likeCount));
        } else {
            likeCountView.setText("0");
        }
        likeListView.setLikes(feed.status.mid, feed.likeUsers, likeCount);

        int commentCount = IntUtils.parseInt(feed.status.comment_count);
        if (commentCount > 0) {
            commentCountView.setText(IntUtils.formatCount(commentCount));
        } else {
            commentCountView.setText("0");
        }
    }

    private void toggleLike() {
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        // The network check comes before the in-flight guard, so a tap while offline always shows
        // the toast.
        if (feed == null || feed.status == null || likeInFlight) {
            return;
        }
        likeInFlight = true;
        // Captured before the request: a status not yet liked sends createLike, otherwise
        // destroyLike.
        pendingLikeAction = !feed.status.isLike();
        long statusId = Long.parseLong(feed.status.mid);

        ResultSubscriber<ApiResponse> subscriber = new ResultSubscriber<ApiResponse>(CollectionUtils.getActivity(context)) {
            @Override
            protected void onSuccess(ApiResponse response) {
                if (feed.likeUsers == null) {
                    feed.likeUsers = new ArrayList<>();
                }
                if (feed.likeUsers != null) {
                    // Counts are adjusted locally rather than refetched: like_count "5" becomes
                    // "6" on a like, with the current user put first in the liker list, or "4" on
                    // an unlike, with every entry whose id matches the current user removed.
                    int likeCount = IntUtils.parseInt(feed.status.like_count);
                    if (pendingLikeAction) {
                        feed.status.setLike(true);
                        feed.status.like_count = "" + (likeCount + 1);
                        feed.likeUsers.add(0, UserSession.getUser());
                    } else {
                        feed.status.setLike(false);
                        feed.status.like_count = "" + (likeCount - 1);
                        Iterator<User> it = feed.likeUsers.iterator();
                        while (it.hasNext()) {
                            if (it.next().id.equals(UserSession.getUserId())) {
                                it.remove();
                            }
                        }
                    }
                    // Posts the updated feed as a LikeEvent on the event bus, then redraws the
                    // icon, count and liker list from it.
                    EventBusUtils.post(new LikeEvent(feed, true));
                    updateLikeAndCommentViews();
                    likeInFlight = false;
                }
            }

            @Override
            protected boolean onError(ApiException exception) {
                // The guard is released first so a retry is possible; the network toast appears
                // only when the base handler did not handle the error and the device is offline,
                // and true is always returned.
                likeInFlight = false;
                if (!super.onError(exception)) {
                    if (!NetworkUtils.isConnected(CameraApplication.instance)) {
                        ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                    }

                }
                return true;
            }
        };

        if (pendingLikeAction) {
            ApiHolder.getService().createLike(statusId)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        } else {
            ApiHolder.getService().destroyLike(statusId)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(subscriber);
        }
    }
}
