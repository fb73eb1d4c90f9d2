/*
 * Plays a vertical list of feeds full screen, either handed over from a grid in the static mFeeds
 * or loaded by id as one detail feed. onLoadMore pages on from the string cursor with the API that
 * matches mType (topic, user or recommend timeline); onMoreFeeds appends the filtered results and
 * notifies the fragment. The comment panel belongs to one feed at a time, mCommentFeed: it merges
 * hot and newest comments, sends replies and deletes comments, and updates the feed's count
 * through changeCommentCount. finish hands the cursor and position back both as the activity
 * result and, for the home type, as a JumpToPosEvent.
 */
package com.sina.weibocamera.ui.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiErrorCode;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.KeyboardUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.item.CommentItem;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.utils.FeedActions;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Full-screen list of feeds opened from a grid (a profile, a topic, the recommend list) or a
 * single feed opened by id (status/show), with the comment panel of the feed on screen. On close
 * it returns result 10007 with key_cursor and key_position; mFeeds holds the list it ends with.
 */
public class VideoListActivity extends BaseActivity implements VideoListFragment.Callback {
    /**
     * TYPE_DETAIL is also the default when no type extra is given, and it turns off paging in
     * onLoadMore.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_DETAIL = 3;
    public static final int REQUEST_CODE = 10007;
    private static final String KEY_FEED_ID = "key_feed_id";
    private static final String KEY_GO_HOME = "key_go_home";
    private static final String KEY_TYPE = "key_type";
    public static final String KEY_CURSOR = "key_cursor";
    public static final String KEY_POSITION = "key_position";
    private static final String KEY_TID = "key_tid";
    private static final int COMMENT_COUNT = 20;

    /**
     * The feeds handed to the last list opened, and after it closes the feeds it paged to.
     */
    public static List<Feed> mFeeds = new ArrayList<>();

    private ArrayList<Feed> mList;
    private int mType;
    /**
     * Kept as a string for every type. It is empty or "0" when there is no further page, which
     * stops onLoadMore.
     */
    private String mCursor;
    private int mTid;
    private boolean mGoHome;
    private boolean mLoading;
    private VideoPlayer mVideoPlayer;
    private VideoListFragment mFragment;
    private ErrorView mErrorView;

    private View mCommentPanel;
    private TextView mCommentTitle;
    private EditText mCommentInput;
    private BaseRecyclerCommonAdapter<Comment> mCommentAdapter;
    private Feed mCommentFeed;
    private Comment mReplyTo;
    /**
     * A single cursor shared by whichever feed has the panel open; loadComments resets it to -1
     * for every first page.
     */
    private long mCommentCursor = -1;

    public static void launch(Context context, String feedId) {
        launch(context, feedId, false);
    }

    /**
     * Opens one feed by id. With goHome, closing it opens the main screen (as from the splash ad).
     */
    public static void launch(Context context, String feedId, boolean goHome) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(KEY_FEED_ID, feedId);
        intent.putExtra(KEY_GO_HOME, goHome);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, List<Feed> feeds, long cursor, int type, int position,
            int tid) {
        launch(activity, feeds, String.valueOf(cursor), type, position, tid);
    }

    /**
     * Opens feeds at position; the list pages on from cursor (a user's videos, a topic's videos
     * with tid, or the recommend timeline, as type says).
     */
    public static void launch(Activity activity, List<Feed> feeds, String cursor, int type, int position,
            int tid) {
        // The feeds are copied into the static list, which onCreate copies again into mList, so
        // paging never changes the caller's list.
        mFeeds = new ArrayList<>(feeds);
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_CURSOR, cursor);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_TID, tid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        Intent intent = getIntent();
        // The extras are read before any views are set up. Extras that are missing fall back to
        // TYPE_DETAIL, a null cursor and tid -1.
        mGoHome = intent.getBooleanExtra(KEY_GO_HOME, false);
        mType = intent.getIntExtra(KEY_TYPE, TYPE_DETAIL);
        mCursor = intent.getStringExtra(KEY_CURSOR);
        mTid = intent.getIntExtra(KEY_TID, -1);
        String feedId = intent.getStringExtra(KEY_FEED_ID);

        mErrorView = findViewById(R.id.video_list_error);
        findViewById(R.id.video_list_back).setOnClickListener(v -> onBackPressed());
        initCommentPanel();

        mVideoPlayer = new VideoPlayer(this);
        mFragment = new VideoListFragment();
        mFragment.setVideoPlayer(mVideoPlayer);
        mFragment.setCallback(this);
        // A feed id takes precedence over any list: the type is forced to detail, the pager starts
        // empty, and the error view retries the load.
        if (!TextUtils.isEmpty(feedId)) {
            mType = TYPE_DETAIL;
            mList = new ArrayList<>();
            mFragment.setFeeds(mList, 0);
            mErrorView.setOnClickListener(v -> loadFeed(feedId));
            loadFeed(feedId);
        } else {
            mList = new ArrayList<>(mFeeds);
            mFragment.setFeeds(mList, intent.getIntExtra(KEY_POSITION, 0));
        }
        getSupportFragmentManager().beginTransaction().add(R.id.video_list_container, mFragment).commit();
    }

    private void loadFeed(String feedId) {
        mErrorView.setState(ErrorView.STATE_LOADING);
        // An id that cannot be parsed is sent as 0 (the default given to parseLong).
        ApiHolder.getService().getStatus(IntUtils.parseLong(feedId, 0))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<Feed>(this) {
                    @Override
                    protected void onSuccess(Feed feed) {
                        List<Feed> feeds = new ArrayList<>();
                        if (feed != null) {
                            feeds.add(feed);
                        }
                        // The filter may remove the single feed, in which case the empty-state
                        // message is shown just as for a missing feed.
                        FeedActions.filterFeedsWithoutExclusion(feeds, System.currentTimeMillis());
                        if (feeds.isEmpty()) {
                            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.video_not_exist);
                            return;
                        }
                        mErrorView.setState(ErrorView.STATE_HIDDEN);
                        // The feed is flagged for detail display, then the comment panel opens on
                        // it right away.
                        feed.isDetailMode = true;
                        mList.add(feed);
                        mFragment.setFeeds(mList, 0);
                        openComments(feed);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        if (e.errorCode == ApiErrorCode.NOT_FOUND) {
                            // No such status (deleted): the same answer as a reply without a feed.
                            onSuccess(null);
                            return true;
                        }
                        mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
                        return super.onError(e);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Paging needs a non-detail type, a cursor other than empty or "0", and at least one feed,
        // since the user branch reads the owner id from mList.get(0).
        if (mLoading || mType == TYPE_DETAIL || TextUtils.isEmpty(mCursor) || "0".equals(mCursor)
                || mList.isEmpty()) {
            return;
        }
        mLoading = true;
        if (mType == TYPE_TOPIC) {
            ApiHolder.getService().getTopicVideos(mTid, mCursor, 18)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new MoreFeeds<TopicResponse>() {
                        @Override
                        protected void onSuccess(TopicResponse response) {
                            // A null response is treated as the last page by passing cursor "0".
                            onMoreFeeds(response == null ? null : response.statuses,
                                    response == null ? "0" : response.nextCursor);
                        }
                    });
        } else if (mType == TYPE_USER) {
            Map<String, String> params = new HashMap<>();
            params.put("count", "21");
            params.put("feature", "248");
            params.put("cursor", mCursor);
            params.put("ouid", mList.get(0).status.user.id);
            ApiHolder.getService().getUserShow(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new MoreFeeds<UserShowResponse>() {
                        @Override
                        protected void onSuccess(UserShowResponse response) {
                            onMoreFeeds(response == null ? null : response.statuses,
                                    response == null ? "0" : String.valueOf(response.nextCursor));
                        }
                    });
        } else {
            ApiHolder.getService().getRecommendTimeline(IntUtils.parseLong(mCursor, 0), 20, 0)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new MoreFeeds<TimelineResponse>() {
                        @Override
                        protected void onSuccess(TimelineResponse response) {
                            onMoreFeeds(response == null ? null : response.statuses,
                                    response == null ? "0" : String.valueOf(response.nextCursor));
                        }
                    });
        }
    }

    /** A page of more feeds; a failed one lets the next load-more try again. */
    private abstract class MoreFeeds<T> extends HttpResultSubscriber<T> {
        MoreFeeds() {
            super(VideoListActivity.this);
        }

        @Override
        protected boolean onError(ApiException e) {
            mLoading = false;
            return super.onError(e);
        }
    }

    private void onMoreFeeds(List<Feed> feeds, String nextCursor) {
        // mLoading is cleared and the cursor advanced even when feeds is null, so a "0" cursor
        // ends paging.
        mLoading = false;
        mCursor = nextCursor;
        if (feeds != null) {
            FeedActions.filterFeeds(feeds, mList, System.currentTimeMillis());
            mList.addAll(feeds);
            mFragment.notifyDataChanged();
        }
    }

    @Override
    public void onFeedSelected(Feed feed, int position) {
        // The panel is bound to one feed, so it closes when the pager moves to another; it stays
        // open for the same feed.
        if (mCommentPanel.getVisibility() == View.VISIBLE && feed != mCommentFeed) {
            closeComments();
        }
    }

    @Override
    public void onCommentClick(Feed feed, int position) {
        openComments(feed);
    }

    private void initCommentPanel() {
        mCommentPanel = findViewById(R.id.comment_panel);
        mCommentTitle = findViewById(R.id.comment_title);
        mCommentInput = findViewById(R.id.comment_input);
        findViewById(R.id.comment_close).setOnClickListener(v -> closeComments());
        findViewById(R.id.comment_send).setOnClickListener(v -> sendComment());
        RecyclerViewEx list = findViewById(R.id.comment_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mCommentAdapter = new BaseRecyclerCommonAdapter<Comment>(list) {
            @Override
            public AdapterItem<Comment> createItem(Object type) {
                return new CommentItem(VideoListActivity.this);
            }
        };
        mCommentAdapter.setOnLoadMoreListener(() -> loadComments(false));
        list.setAdapter(mCommentAdapter);
        list.setOnItemClickListener((parent, position, view) -> {
            if (position >= 0 && position < mCommentAdapter.getDataSize()) {
                onCommentItemClick(mCommentAdapter.getItem(position));
            }
        });
    }

    private void openComments(Feed feed) {
        if (feed == null || feed.status == null) {
            return;
        }
        // Opening again for the same feed keeps its loaded comments and any reply target; only the
        // title is refreshed.
        if (mCommentFeed != feed) {
            mCommentFeed = feed;
            mReplyTo = null;
            mCommentInput.setHint(R.string.comment_hint);
            // Restores any draft kept by closeComments for this feed.
            mCommentInput.setText(feed.tempComments);
            loadComments(true);
        }
        updateCommentTitle();
        mCommentPanel.setVisibility(View.VISIBLE);
    }

    private void closeComments() {
        if (mCommentFeed != null) {
            // An unsent comment is kept with its feed until the panel opens again.
            mCommentFeed.tempComments = mCommentInput.getText().toString();
        }
        KeyboardUtils.hideKeyboard(mCommentInput);
        mCommentPanel.setVisibility(View.GONE);
    }

    private void updateCommentTitle() {
        mCommentTitle.setText(getString(R.string.format_comment_title,
                IntUtils.parseInt(mCommentFeed.status.comment_count, 0)));
    }

    /**
     * The first page loads the hot comments too; they are shown above the newest ones.
     */
    private void loadComments(boolean first) {
        // The feed is captured so that replies arriving after the panel has moved to another feed
        // can be recognised and dropped.
        final Feed feed = mCommentFeed;
        if (feed == null || (!first && mCommentCursor == 0)) {
            mCommentAdapter.setLoadMoreComplete();
            return;
        }
        long mid = IntUtils.parseLong(feed.status.mid, 0);
        if (first) {
            mCommentCursor = -1;
            // Hot comments are requested alongside the first page and are not paged here; each
            // reply calls showComments, which merges whatever both lists hold at that moment.
            ApiHolder.getService().getHotComments(mid, -1, COMMENT_COUNT)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                        @Override
                        protected void onSuccess(CommentListResponse response) {
                            if (response != null) {
                                feed.setHotComment(response.comments);
                                feed.mHotCommentCursor = response.nextCursor;
                                showComments(feed);
                            }
                        }
                    });
        }
        ApiHolder.getService().getCommentList(mid, mCommentCursor, COMMENT_COUNT)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse response) {
                        mCommentAdapter.setLoadMoreComplete();
                        // A reply for a feed that is no longer open is ignored, although the
                        // load-more spinner is still stopped.
                        if (response == null || feed != mCommentFeed) {
                            return;
                        }
                        if (first) {
                            // The list is cleared only when the reply arrives, so the old comments
                            // stay visible until then.
                            feed.comments.clear();
                        }
                        if (response.comments != null) {
                            feed.comments.addAll(response.comments);
                        }
                        mCommentCursor = response.nextCursor;
                        mCommentAdapter.setLoadMoreEnable(response.hasMore());
                        showComments(feed);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mCommentAdapter.setLoadMoreComplete();
                        return super.onError(e);
                    }
                });
    }

    private void showComments(Feed feed) {
        if (feed != mCommentFeed) {
            return;
        }
        // Hot comments come first; a newest comment is left out when a hot one has the same cid.
        List<Comment> all = new ArrayList<>(feed.getHotComment());
        for (Comment comment : feed.comments) {
            if (!containsComment(all, comment)) {
                all.add(comment);
            }
        }
        mCommentAdapter.setList(all);
        mCommentAdapter.notifyDataSetChanged();
    }

    private static void removeComment(List<Comment> comments, Comment comment) {
        for (Iterator<Comment> it = comments.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            // Matches by identity or by equal cid, so the copy in the other list is removed as
            // well.
            if (c == comment || c.cid != null && c.cid.equals(comment.cid)) {
                it.remove();
            }
        }
    }

    private static boolean containsComment(List<Comment> comments, Comment comment) {
        for (Comment c : comments) {
            // A comment whose cid is null never matches, so in showComments it is always added.
            if (c.cid != null && c.cid.equals(comment.cid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The own comment can be deleted; anybody else's is answered.
     */
    private void onCommentItemClick(Comment comment) {
        if (comment == null || comment.user == null) {
            return;
        }
        // canDelete comes from the comment itself; the action sheet has one item, so any click
        // means delete.
        if (comment.canDelete) {
            ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
            items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.comment_delete)));
            ActionSheetDialog dialog = new ActionSheetDialog(this);
            dialog.setItems(items).setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                deleteComment(comment);
            });
            dialog.show();
        } else {
            // The reply target is used by sendComment and stays set until a send succeeds or
            // another feed is opened.
            mReplyTo = comment;
            mCommentInput.setHint(getString(R.string.format_reply_hint, comment.user.screenName));
            mCommentInput.requestFocus();
        }
    }

    private void sendComment() {
        final Feed feed = mCommentFeed;
        String text = mCommentInput.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty.
        if (feed == null || TextUtils.isEmpty(text)) {
            ToastUtils.show(R.string.comment_empty);
            return;
        }
        if (!UserSession.isLoggedIn()) {
            // After signing in, sendComment runs again and reads the input anew.
            ConfirmDialog.signInThen(this, () -> sendComment());
            return;
        }
        // Null means a plain comment; a cid that cannot be parsed is sent as 0.
        Long replyCid = mReplyTo == null ? null : IntUtils.parseLong(mReplyTo.cid, 0);
        ApiHolder.getService().createComment(IntUtils.parseLong(feed.status.mid, 0), replyCid, text)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.comment_success);
                        mCommentInput.setText("");
                        mCommentInput.setHint(R.string.comment_hint);
                        mReplyTo = null;
                        feed.tempComments = null;
                        // The count goes up locally before the first page is reloaded, which then
                        // shows the new comment.
                        changeCommentCount(feed, 1);
                        loadComments(true);
                    }
                });
    }

    private void deleteComment(Comment comment) {
        // The feed is captured so the removal applies to the feed that owned the comment, even if
        // the panel has moved on.
        final Feed feed = mCommentFeed;
        ApiHolder.getService().destroyComment(IntUtils.parseLong(comment.cid, 0))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.del_succeed);
                        // The same comment may stand in both lists, as two objects.
                        removeComment(feed.comments, comment);
                        removeComment(feed.getHotComment(), comment);
                        changeCommentCount(feed, -1);
                        showComments(feed);
                    }
                });
    }

    private void changeCommentCount(Feed feed, int delta) {
        // Clamped at zero, for example "0" with delta -1 gives "0" and "12" with delta 1 gives
        // "13"; a count that cannot be parsed counts as 0.
        int count = Math.max(0, IntUtils.parseInt(feed.status.comment_count, 0) + delta);
        feed.status.comment_count = String.valueOf(count);
        if (feed == mCommentFeed) {
            updateCommentTitle();
        }
        EventBusUtils.post(new CommentEvent(feed));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the comment panel, and only a second press leaves.
        if (mCommentPanel.getVisibility() == View.VISIBLE) {
            closeComments();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The result is built inside finish, so every way of closing returns the cursor and the
        // current position.
        int position = mFragment.getCurrentPosition();
        Intent data = new Intent();
        data.putExtra(KEY_CURSOR, mCursor);
        data.putExtra(KEY_POSITION, position);
        setResult(RESULT_OK, data);
        if (mType != TYPE_DETAIL) {
            // Detail mode leaves mFeeds untouched, because its list was loaded here rather than
            // handed over.
            mFeeds = mList;
        }
        if (mType == TYPE_HOME) {
            // The home grid also receives the result through this event, with the cursor parsed to
            // a long (default 0) and mList itself; HomeFragment copies it only when it is longer
            // than its own.
            EventBusUtils.post(new JumpToPosEvent(position, HomeFragment.PAGE_RECOMMEND,
                    IntUtils.parseLong(mCursor, 0), mList));
        }
        if (mGoHome) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPlayer.setNeedJumpPause(false);
        // The pager plays only between onResume and onPause.
        mFragment.setActive(true);
    }

    @Override
    protected void onPause() {
        mVideoPlayer.setNeedJumpPause(true);
        mFragment.setActive(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This player was created by this activity in onCreate, so it is released here.
        mVideoPlayer.release();
    }
}
