/*
 * Shows one story inside StoryListActivity's pager. A cached story is bound at once, then fetched
 * again from the server. Playback starts only while the page is visible to the user. showSegment
 * plays one segment, fills the progress bar and loads that segment's comments as danmu.
 * updateProgress then repeats every 50 ms until the segment ends and moves to the next. Stepping
 * past either end stops playback and posts NextStoryEvent, so the host can change story. The
 * VideoPlayer can be shared between pages, so each page attaches it when playing and detaches it
 * in stopPlay.
 */
package com.sina.weibocamera.ui.activity.story;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiErrorCode;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.TimeUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryCommentList;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.entity.story.StorySegment;
import com.sina.weibocamera.model.event.NextStoryEvent;
import com.sina.weibocamera.model.event.StoryFollowEvent;
import com.sina.weibocamera.model.event.StoryReadEvent;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.story.StoryDanmuGroup;
import com.sina.weibocamera.ui.view.story.StoryProgress;
import com.sina.weibocamera.ui.view.story.StoryVideoController;
import com.sina.weibocamera.ui.view.video.PlayerState;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of the story viewer: loads the story, plays its segments one after another with a
 * progress bar, shows the segment comments as danmu and posts NextStoryEvent after the last one.
 */
public class StoryDetailFragment extends BaseFragment {
    private static final String KEY_STORY = "key_story";
    private static final int COMMENT_COUNT = 20;

    /**
     * These views are bound by ButterKnife in initView. None of them can be used before that runs.
     */
    ImageView mCancel;
    ImageView mDanmuBtn;
    StoryProgress mProgressbar;
    UserHeadRoundedImageView mUserImage;
    TextView mUserName;
    ImageView mFollow;
    TextView mTime;
    RelativeLayout mVideoLayout;
    RelativeLayout mVideoContainer;
    StoryVideoController mVideoController;
    StoryDanmuGroup mStoryDanmuGroup;
    RelativeLayout mInfoLayout;
    ErrorView mErrorView;

    /**
     * Set by getInstance, usually a player shared between pages. It is only ever inside this
     * page's container while this page plays.
     */
    private VideoPlayer mVideoPlayer;
    private StoryItemModel mModel;
    private Story mStory;
    /**
     * Index of the segment currently showing. updateProgress and showReport read it, and onResume
     * restarts from it.
     */
    private int mSegmentIndex;
    /**
     * Wall-clock time when the current segment started. Picture progress is measured from it.
     */
    private long mSegmentStart;
    /**
     * Subscriber of the latest comment request, kept so a newer segment can dispose of it.
     */
    private HttpResultSubscriber<StoryCommentList> mCommentRequest;
    /**
     * True from showSegment until stopPlay. updateProgress stops its loop when this is false.
     */
    private boolean mPlaying;
    /**
     * Last value from setUserVisibleHint. It decides whether a finished load or a resume should
     * start playback.
     */
    private boolean mVisible;
    private DelayHandler mHandler = new DelayHandler();
    private Runnable mProgressTask = this::updateProgress;

    /**
     * The model travels in the arguments and so survives recreation, while the player is only held
     * on the instance.
     */
    public static Fragment getInstance(StoryItemModel model, VideoPlayer player) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STORY, model);
        fragment.setArguments(args);
        fragment.mVideoPlayer = player;
        return fragment;
    }

    public StoryDetailFragment() {
        mPageId = "30000206";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_detail, container, false);
    }

    @Override
    public void initView(View root) {
        mUnbinder = ButterKnife.bind(this, root);
        mModel = (StoryItemModel) getArguments().getSerializable(KEY_STORY);
        if (mVideoPlayer == null) {
            // A page restored by the pager has lost the shared player, so it gets its own.
            mVideoPlayer = new VideoPlayer(getActivity(), true);
        }
        // Assumes the host is StoryListActivity. Any other host makes this cast fail on the click.
        mCancel.setOnClickListener(v -> ((StoryListActivity) getActivity()).finishWithAnim(false));
        // The danmu switch is read from and saved to CommentSettings, so its choice carries over
        // to the next story.
        mDanmuBtn.setSelected(CommentSettings.isDanmakuEnabled());
        mStoryDanmuGroup.setVisibility(mDanmuBtn.isSelected() ? View.VISIBLE : View.GONE);
        mDanmuBtn.setOnClickListener(v -> {
            boolean enabled = !mDanmuBtn.isSelected();
            mDanmuBtn.setSelected(enabled);
            CommentSettings.setDanmakuEnabled(enabled);
            mStoryDanmuGroup.setVisibility(enabled ? View.VISIBLE : View.GONE);
        });
        mFollow.setOnClickListener(v -> follow());
        mUserName.setOnClickListener(v -> {
            if (mStory != null && mStory.owner != null && !TextUtils.isEmpty(mStory.owner.id)) {
                UserActivity.launch(mContext, mStory.owner);
            }
        });
        // Tapping the avatar does the same as tapping the name.
        mUserImage.setOnClickListener(v -> mUserName.performClick());
        // A tap on the left third goes back a segment, anywhere else goes forward; a long press
        // offers to report the segment.
        GestureDetector detector = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets the touch listener return true, so the view
                        // keeps receiving the rest of the gesture.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // On a 900 px wide layout, a tap at x = 250 is under 300 and goes back,
                        // while x = 300 goes forward.
                        boolean back = e.getX() < mVideoLayout.getWidth() / 3f;
                        // From the first segment, going back passes -1, and from the last, forward
                        // passes the size. showSegment turns both into a NextStoryEvent.
                        showSegment(back ? mSegmentIndex - 1 : mSegmentIndex + 1);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        showReport();
                    }
                });
        mVideoLayout.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        mErrorView.setOnClickListener(v -> loadStory());
        // The cached story from the list is shown while the full story loads.
        if (mModel != null && mModel.story != null) {
            bindStory(mModel.story);
        }
        loadStory();
    }

    private void loadStory() {
        // Nothing identifies a story to fetch, so neither the request nor the error view is
        // touched.
        if (mModel == null || mModel.story == null) {
            return;
        }
        if (!NetworkUtils.isConnected(mContext)) {
            mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
            return;
        }
        mErrorView.setState(ErrorView.STATE_LOADING);
        ApiHolder.getService().getStoryDetail(mModel.story.storyId, 1)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<Story>(this) {
                    @Override
                    protected void onSuccess(Story story) {
                        // A story without segments cannot play, so only the empty state is shown.
                        if (story == null || story.segments == null || story.segments.isEmpty()) {
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                            return;
                        }
                        mErrorView.setState(ErrorView.STATE_HIDDEN);
                        // Opening the story marks it read on the server; the story bar follows.
                        if (mModel.readState != null) {
                            mModel.readState.state = "1";
                        }
                        EventBusUtils.post(new StoryReadEvent(story.storyId));
                        // The fetched story replaces the cached one in the model, so later binds
                        // use it.
                        mModel.story = story;
                        bindStory(story);
                        mProgressbar.setCount(story.segments.size());
                        mSegmentIndex = 0;
                        // A page loaded in the background only prepares. setUserVisibleHint(true)
                        // starts it when swiped to.
                        if (mVisible) {
                            showSegment(0);
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
                        return super.onError(e);
                    }
                });
    }

    private void bindStory(Story story) {
        mStory = story;
        User owner = story.owner;
        if (owner != null) {
            mUserImage.updateView(owner);
            mUserName.setText(owner.screenName);
            // Follow is hidden on the user's own story or when already following, and stays as it
            // was when the owner is missing.
            boolean self = owner.id != null && owner.id.equals(UserSession.getUserId());
            mFollow.setVisibility(self || owner.following ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows segment index; before the first or after the last it asks the list to move on.
     */
    private void showSegment(int index) {
        // A null activity means the fragment is detached, where views and events must not be used.
        if (mStory == null || mStory.segments == null || getActivity() == null) {
            return;
        }
        if (index < 0 || index >= mStory.segments.size()) {
            stopPlay();
            // The flag is true when stepping past the last segment and false before the first.
            // With 3 segments, index 3 posts true and -1 posts false.
            EventBusUtils.post(new NextStoryEvent(index >= 0));
            return;
        }
        mSegmentIndex = index;
        StorySegment segment = mStory.segments.get(index);
        // Earlier segments show full and the current and later ones empty. Going back from 2 to 1
        // gives 100, 0, 0.
        for (int i = 0; i < mStory.segments.size(); i++) {
            mProgressbar.setProgress(i, i < index ? 100 : 0);
        }
        mTime.setText(TimeUtils.formatTime(mContext, String.valueOf(segment.createdAt)));
        // Danmu from the previous segment are cleared before this segment's comments load.
        mStoryDanmuGroup.reset();
        loadComments(segment);

        // Removes any pending tick, so only one progress loop runs after a skip.
        mHandler.remove(mProgressTask);
        mVideoController.setCover(segment.resource == null ? null : segment.resource.getImageUrl());
        if (segment.resource != null && segment.resource.isVideo()) {
            mVideoPlayer.reset();
            mVideoPlayer.setDataSource(segment.resource.getVideoUrl(), segment.segmentId);
            attachPlayer();
            mVideoPlayer.playWithNetworkCheck();
        } else {
            mVideoPlayer.reset();
        }
        mSegmentStart = System.currentTimeMillis();
        mPlaying = true;
        // The first tick comes 50 ms after the segment starts.
        mHandler.postDelayed(mProgressTask, 50);
    }

    /**
     * Puts the shared player (just reset) into this page; attaching it again gives it a surface.
     */
    private void attachPlayer() {
        // A view can have only one parent, so the player is taken out of any other page first, or
        // addView would throw.
        if (mVideoPlayer.getParent() != null) {
            ((ViewGroup) mVideoPlayer.getParent()).removeView(mVideoPlayer);
        }
        // Index 0 puts the player under the other children of the container, such as the
        // controller overlay.
        mVideoContainer.addView(mVideoPlayer, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoPlayer.setController(mVideoController);
    }

    /**
     * Runs every 50 ms while a segment shows: moves the progress bar and goes to the next segment
     * when the video has completed or a picture has been up for its duration.
     */
    private void updateProgress() {
        // A stopped page or an index past the end ends the loop without posting another tick.
        if (!mPlaying || mStory == null || mSegmentIndex >= mStory.segments.size()) {
            return;
        }
        StorySegment segment = mStory.segments.get(mSegmentIndex);
        boolean video = segment.resource != null && segment.resource.isVideo();
        int progress;
        if (video) {
            // A segment that cannot play is passed over like a finished one.
            PlayerState state = mVideoPlayer.getState();
            if (state == PlayerState.COMPLETED || state == PlayerState.ERROR) {
                // A segment that failed to play is passed over like a finished one.
                progress = 100;
            } else {
                // The value is a whole percentage from the player's position and duration, for
                // example 4500 of 15000 ms gives 30.
                progress = mVideoPlayer.getCurrentPosition() * 100 / mVideoPlayer.getDuration();
            }
        } else {
            // A picture segment lasts its resource's duration, or 3000 ms without a resource.
            // After 1500 of 3000 ms the bar shows 50.
            int duration = segment.resource == null ? 3000 : segment.resource.getDuration();
            progress = (int) ((System.currentTimeMillis() - mSegmentStart) * 100 / duration);
        }
        // The bar is capped at 100, but the unclamped value decides below whether the segment has
        // finished.
        mProgressbar.setProgress(mSegmentIndex, Math.min(progress, 100));
        if (progress >= 100) {
            showSegment(mSegmentIndex + 1);
        } else {
            mHandler.postDelayed(mProgressTask, 50);
        }
    }

    /**
     * Safe to call when not playing. The shared player is reset and removed only if it is in this
     * page's container, so a page that is not playing leaves another page's playback alone.
     */
    private void stopPlay() {
        mPlaying = false;
        mHandler.remove(mProgressTask);
        mStoryDanmuGroup.reset();
        if (mVideoPlayer != null && mVideoPlayer.getParent() == mVideoContainer) {
            mVideoPlayer.reset();
            mVideoContainer.removeView(mVideoPlayer);
        }
    }

    private void loadComments(StorySegment segment) {
        // Captured for the callback, which compares it with the segment showing when the answer
        // arrives.
        final String segmentId = segment.segmentId;
        // Only the latest request counts: a segment shown again must not get its comments twice.
        if (mCommentRequest != null) {
            mCommentRequest.dispose();
        }
        mCommentRequest = new HttpResultSubscriber<StoryCommentList>(this) {
            @Override
            protected void onSuccess(StoryCommentList list) {
                // A late answer for a segment no longer shown is dropped.
                if (list == null || mStory == null
                        || !segmentId.equals(mStory.segments.get(mSegmentIndex).segmentId)) {
                    return;
                }
                mStoryDanmuGroup.addComments(list.comments);
                mStoryDanmuGroup.start();
            }
        };
        // -1 asks for the first COMMENT_COUNT comments. Only this first batch is loaded per
        // segment.
        ApiHolder.getService().getStoryComments(segmentId, -1, COMMENT_COUNT)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(mCommentRequest);
    }

    private void showReport() {
        // With no current segment there is nothing to report.
        if (mStory == null || mStory.segments == null || mSegmentIndex >= mStory.segments.size()) {
            return;
        }
        ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.feed_share_report)));
        ActionSheetDialog dialog = new ActionSheetDialog(mContext);
        dialog.setItems(items).setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            // The segment reported is the one showing when the item is tapped, which may differ
            // from when the sheet opened.
            report(mStory.segments.get(mSegmentIndex));
        });
        dialog.show();
    }

    /**
     * Reports the segment (story/report); a segment reported before counts as done.
     */
    private void report(StorySegment segment) {
        Map<String, String> params = new ArrayMap<>();
        params.put("story_id", mStory.storyId);
        params.put("segment_id", segment.segmentId);
        ApiHolder.getService().reportStory(params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.report_succeed);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // A repeat report is shown as a success. The handler always returns true,
                        // so the base subscriber's handling runs only in the else branch.
                        if (e.errorCode == ApiErrorCode.DUPLICATE_OPERATION) {
                            ToastUtils.show(R.string.report_succeed);
                        } else if (!super.onError(e)) {
                            ToastUtils.show(R.string.report_failed);
                        }
                        return true;
                    }
                });
    }

    private void follow() {
        if (mStory == null || mStory.owner == null) {
            return;
        }
        final User owner = mStory.owner;
        // An owner id that does not parse is sent as 0.
        ApiHolder.getService().createFriendship(IntUtils.parseLong(owner.id, 0))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        // The owner object is the one held by mStory, so a later bindStory keeps
                        // Follow hidden.
                        owner.following = true;
                        mFollow.setVisibility(View.GONE);
                        ToastUtils.show(R.string.add_attention_success);
                        // StoryFollowEvent tells other pages that show this owner about the new
                        // follow.
                        EventBusUtils.post(new StoryFollowEvent(owner.id));
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the view check, because the pager can call this before the view exists.
        // loadStory then reads the flag to decide whether to start.
        mVisible = isVisibleToUser;
        if (mProgressbar == null) {
            return;
        }
        if (isVisibleToUser) {
            // Becoming visible always restarts from the first segment.
            showSegment(0);
        } else {
            stopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts the current segment from its start, but only on the visible page and
        // only if it was stopped.
        if (mVisible && mStory != null && !mPlaying) {
            showSegment(mSegmentIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visible page plays, so only it needs stopping. Other pages leave the shared
        // player alone.
        if (mVisible) {
            stopPlay();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops before the views are released, so the progress task and the player do not outlive
        // this page's container.
        stopPlay();
        super.onDestroyView();
    }
}
