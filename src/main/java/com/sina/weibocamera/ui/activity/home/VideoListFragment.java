/*
 * Shows a list of feeds in a vertical pager and moves the one player view supplied by the host
 * into whichever page is current, so a single video plays at a time. Each page selection runs
 * playCurrent, which reports the feed to the host, refetches an expired video address first,
 * resets the player only when the address changes, reattaches it, and restarts the danmu of that
 * page while resetting the others. The feed list is shared with the host: appending is followed by
 * notifyDataChanged, and setFeeds replaces the list, with getItemPosition deciding which built
 * pages survive. Pages live in mPages from instantiateItem to destroyItem, and event-bus events
 * for likes, comments and deletes patch the matching pages.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.view.CommentHeaderView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.video.PlayerState;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen feed pager: one feed per page, swiped vertically. The host's shared player moves
 * into the page on screen; comments of that feed float over it as danmu.
 */
public class VideoListFragment extends BaseFragment {
    /**
     * Number of comments asked for in each danmu fetch.
     */
    private static final int DANMU_COUNT = 20;

    /**
     * Null until the view is built; getCurrentPosition, setActive and playCurrent use that null to
     * tell that no view exists yet.
     */
    VerticalViewPager mVerticalRecycler;
    ImageView mVideoHomeDanmuBtn;

    /**
     * After setFeeds, this is the host's own list object, so the adapter count and pageAt see the
     * host's appends directly.
     */
    private List<Feed> mFeeds = new ArrayList<>();
    /**
     * The page to open at, and the value getCurrentPosition returns before the pager exists.
     */
    private int mStartPosition;
    private VideoPlayer mVideoPlayer;
    private Callback mCallback;
    /**
     * False while the pager is hidden; playCurrent does nothing then.
     */
    private boolean mActive = true;
    private FeedPagerAdapter mAdapter;
    /**
     * Pages the adapter has built and not yet destroyed, searched by feed in pageAt and in the
     * event handlers.
     */
    private List<Page> mPages = new ArrayList<>();
    /**
     * True only during the notifyDataChanged call inside setFeeds, so that getItemPosition drops
     * every page and onPageSelected ignores the selection this causes.
     */
    private boolean mRebuild;

    /**
     * What the host does for the pager: fetch more feeds, follow the feed on screen, open comments.
     */
    public interface Callback {
        /**
         * Called from loadMoreNear, once at start and on each later selection near the end.
         */
        void onLoadMore();

        /**
         * Called each time a page with a feed is played, even when that feed has no video.
         */
        void onFeedSelected(Feed feed, int position);

        /**
         * The position is looked up in the list when the click happens, so it follows removals
         * made since the page was built.
         */
        void onCommentClick(Feed feed, int position);
    }

    public void setVideoPlayer(VideoPlayer player) {
        mVideoPlayer = player;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The list is shared with the host, which adds pages to it and then calls notifyDataChanged.
     */
    public void setFeeds(List<Feed> feeds, int position) {
        mFeeds = feeds;
        mStartPosition = position;
        if (mAdapter != null) {
            // A new list rebuilds every page; appended pages keep the ones already built.
            mRebuild = true;
            notifyDataChanged();
            mRebuild = false;
            mVerticalRecycler.setCurrentItem(position, false);
            // Posted so that playCurrent runs after the pager has finished this change and pageAt
            // can find the new page.
            mVerticalRecycler.post(this::playCurrent);
        }
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getCurrentPosition() {
        return mVerticalRecycler == null ? mStartPosition : mVerticalRecycler.getCurrentItem();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void initView(View root) {
        mUnbinder = ButterKnife.bind(this, root);
        // Registered here and unregistered in onDestroyView, matching the life of the views the
        // handlers touch.
        EventBusUtils.register(this);
        mVideoHomeDanmuBtn.setSelected(CommentSettings.isDanmakuEnabled());
        // Flips the saved danmaku setting; startDanmu then shows and reloads, or hides, the rows
        // of the page on screen.
        mVideoHomeDanmuBtn.setOnClickListener(v -> {
            boolean enabled = !mVideoHomeDanmuBtn.isSelected();
            mVideoHomeDanmuBtn.setSelected(enabled);
            CommentSettings.setDanmakuEnabled(enabled);
            Page page = pageAt(getCurrentPosition());
            if (page != null) {
                startDanmu(page);
            }
        });
        mAdapter = new FeedPagerAdapter();
        // Keeps the neighbouring pages built, so their covers are already loaded when swiped to.
        mVerticalRecycler.setOffscreenPageLimit(1);
        mVerticalRecycler.setAdapter(mAdapter);
        mVerticalRecycler.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A new list first moves the pager within its new length; setFeeds then moves it
                // to the wanted page, which plays and pages from there.
                if (mRebuild) {
                    return;
                }
                playCurrent();
                loadMoreNear(position);
            }
        });
        mVerticalRecycler.setCurrentItem(mStartPosition, false);
        // The first play is posted because pages are built during layout, so pageAt would find
        // nothing yet.
        mVerticalRecycler.post(this::playCurrent);
        // A list opened at its first page gets no page selection, so the start is checked too.
        loadMoreNear(mStartPosition);
    }

    /**
     * Two pages before the end the host is asked for the next page of feeds.
     */
    private void loadMoreNear(int position) {
        // With 10 feeds, positions 8 and 9 trigger a call. Each selection in that range calls
        // again, with no check here for a fetch already under way; an empty list never triggers.
        if (mCallback != null && !mFeeds.isEmpty() && position >= mFeeds.size() - 2) {
            mCallback.onLoadMore();
        }
    }

    /**
     * Pauses the feed on screen while the pager is hidden, and plays it again when shown.
     */
    public void setActive(boolean active) {
        mActive = active;
        if (mVerticalRecycler == null) {
            return;
        }
        // Looked up before branching, but used only when hiding.
        Page page = pageAt(getCurrentPosition());
        if (active) {
            playCurrent();
        } else {
            // Playing pauses; a video still preparing is stopped so it cannot start unseen.
            if (mVideoPlayer != null && mVideoPlayer.getState() != PlayerState.PAUSED
                    && mVideoPlayer.getState() != PlayerState.IDLE) {
                mVideoPlayer.pausePlayback();
            }
            if (page != null) {
                page.danmu.stopAll();
            }
        }
    }

    private void playCurrent() {
        // Playback needs the pager shown, a player set and the view built.
        if (!mActive || mVideoPlayer == null || mVerticalRecycler == null) {
            return;
        }
        int position = getCurrentPosition();
        Page page = pageAt(position);
        if (page == null || page.feed == null) {
            return;
        }
        if (mCallback != null) {
            mCallback.onFeedSelected(page.feed, position);
        }
        Video video = firstVideo(page.feed);
        if (video == null) {
            return;
        }
        // An expired address is fetched again; refreshVideo calls back into playCurrent on
        // success.
        if (video.isInvalid()) {
            refreshVideo(page, video);
            return;
        }
        String url = video.getVideoUrl();
        // Returning to a feed whose address the player already holds skips the reset, so the
        // player only moves into the page and keeps its progress.
        boolean newSource = url != null && !url.equals(mVideoPlayer.getDataSource());
        if (newSource) {
            mVideoPlayer.reset();
            mVideoPlayer.setDataSource(url, video.objectId);
        }
        // Attaching the view again gives the reset player a fresh surface.
        if (newSource || mVideoPlayer.getParent() != page.container) {
            // The player view can sit in another page or elsewhere, so it is detached from its old
            // parent before being added.
            if (mVideoPlayer.getParent() != null) {
                ((ViewGroup) mVideoPlayer.getParent()).removeView(mVideoPlayer);
            }
            page.container.addView(mVideoPlayer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mVideoPlayer.setController(page.controller);
        mVideoPlayer.playWithNetworkCheck();
        // Only the danmu of the page on screen keeps running; every other built page is cleared.
        for (Page other : mPages) {
            if (other != page) {
                other.danmu.reset();
            }
        }
        startDanmu(page);
    }

    /**
     * A play address past its time to live is fetched again before playing.
     */
    private void refreshVideo(Page page, Video old) {
        ApiHolder.getService().getVideo(page.feed.status.mid, old.objectId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<Video>(this) {
                    @Override
                    protected void onSuccess(Video video) {
                        // The fetched video replaces the first one and is stamped with the fetch
                        // time.
                        if (video != null && page.feed.status.videos != null) {
                            video.setTimeStamp(System.currentTimeMillis());
                            page.feed.status.videos.set(0, video);
                            // playCurrent plays whichever page is on screen by then, which is not
                            // this page if the user has swiped away.
                            playCurrent();
                        }
                    }
                });
    }

    private void startDanmu(Page page) {
        // Resetting the cursor to -1 makes the next loadDanmu fetch from the first comment again.
        page.danmu.reset();
        page.commentCursor = -1;
        boolean enabled = CommentSettings.isDanmakuEnabled();
        page.danmu.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled) {
            // The rows call this listener when they want more comments, which fetches the next
            // batch from the stored cursor.
            page.danmu.setGetMoreListener(() -> loadDanmu(page));
            loadDanmu(page);
        }
    }

    /**
     * Fetches the next page of the feed's comments into its danmu rows; cursor 0 means no more.
     */
    private void loadDanmu(Page page) {
        // The loading flag keeps two fetches for one page from overlapping, and a cursor of 0
        // stops paging.
        if (page.loading || page.commentCursor == 0 || page.feed.status == null) {
            return;
        }
        page.loading = true;
        // Only the first batch starts the scrolling; later batches are appended to rows already
        // running.
        final boolean first = page.commentCursor == -1;
        // The feed id is parsed with IntUtils, with 0 passed as the fallback value.
        ApiHolder.getService().getCommentList(IntUtils.parseLong(page.feed.status.mid, 0),
                page.commentCursor, DANMU_COUNT)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse response) {
                        page.loading = false;
                        if (response == null) {
                            return;
                        }
                        // Storing the server's next cursor moves paging on; a returned 0 ends it.
                        page.commentCursor = response.nextCursor;
                        page.danmu.addComments(response.comments);
                        if (first) {
                            page.danmu.start(true);
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // Clearing the flag lets a later request try again.
                        page.loading = false;
                        return true;
                    }
                });
    }

    private Page pageAt(int position) {
        // Positions outside the list, such as after a delete shrinks it, give no page.
        if (position < 0 || position >= mFeeds.size()) {
            return null;
        }
        Feed feed = mFeeds.get(position);
        for (Page page : mPages) {
            // Matches by identity first, then by equals, so an equal copy of the feed in the list
            // still finds its page.
            if (page.feed == feed || page.feed.equals(feed)) {
                return page;
            }
        }
        return null;
    }

    private static Video firstVideo(Feed feed) {
        if (feed == null || feed.status == null || feed.status.videos == null
                || feed.status.videos.isEmpty()) {
            return null;
        }
        return feed.status.videos.get(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        for (Page page : mPages) {
            // Copies only into pages holding a different but equal feed object; the event's own
            // object already carries the new values.
            if (page.feed != event.feed && page.feed.equals(event.feed)) {
                page.feed.status.setLike(event.feed.status.isLike());
                page.feed.status.like_count = event.feed.status.like_count;
                page.feed.likeUsers = event.feed.likeUsers;
                page.header.bindFeed(page.feed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        for (Page page : mPages) {
            // The count is copied and the header rebound for every page whose feed is equal to the
            // event's.
            if (page.feed.equals(event.feed)) {
                page.feed.status.comment_count = event.feed.status.comment_count;
                page.header.bindFeed(page.feed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        // Removal uses equals. The deleted feed's page then gets POSITION_NONE, and the posted
        // play starts whatever now sits at the current position.
        if (mFeeds.remove(event.feed)) {
            notifyDataChanged();
            mVerticalRecycler.post(this::playCurrent);
        }
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        // The player is reset and detached wherever it sits, so it does not keep a parent from a
        // destroyed view tree.
        if (mVideoPlayer != null && mVideoPlayer.getParent() != null) {
            mVideoPlayer.reset();
            ((ViewGroup) mVideoPlayer.getParent()).removeView(mVideoPlayer);
        }
        // The page views die with the fragment's view, so references to them are dropped.
        mPages.clear();
        super.onDestroyView();
    }

    /**
     * The views of one page.
     */
    private static class Page {
        FrameLayout container;
        VideoController controller;
        DanmuTextViewGroup danmu;
        CommentHeaderView header;
        Feed feed;
        /**
         * -1 means nothing has been fetched yet, 0 means the server has no more, and any other
         * value is the cursor for the next batch.
         */
        long commentCursor = -1;
        /**
         * True while a comment fetch for this page is in flight.
         */
        boolean loading;
    }

    private class FeedPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mFeeds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's root view is itself the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_video_page, container, false);
            Page page = new Page();
            page.container = root.findViewById(R.id.video_page_container);
            page.controller = root.findViewById(R.id.video_page_controller);
            page.danmu = root.findViewById(R.id.video_page_danmu);
            page.header = root.findViewById(R.id.video_page_header);
            page.feed = mFeeds.get(position);
            page.header.bindFeed(page.feed);
            page.header.setCommentClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onCommentClick(page.feed, mFeeds.indexOf(page.feed));
                }
            });
            // A double tap likes a feed that is not liked yet, through the header's like button.
            page.controller.setOnDoubleClickListener((x, y) -> {
                if (page.feed.status != null && !page.feed.status.isLike()) {
                    // Clicking the header's own like button reuses its like handling instead of
                    // repeating it here.
                    page.header.findViewById(R.id.home_comment_btn_like).performClick();
                }
            });
            Video video = firstVideo(page.feed);
            if (video != null) {
                ImageLoader2.load(video.imageUrl).into(page.controller.getCoverView());
            }
            // The tag links the root view to its Page for destroyItem and getItemPosition.
            root.setTag(page);
            mPages.add(page);
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View root = (View) object;
            Page page = (Page) root.getTag();
            page.danmu.reset();
            // If the player sits in this page, it is reset and removed, so it does not keep
            // playing inside a discarded page.
            if (mVideoPlayer != null && mVideoPlayer.getParent() == page.container) {
                mVideoPlayer.reset();
                page.container.removeView(mVideoPlayer);
            }
            mPages.remove(page);
            container.removeView(root);
        }

        /**
         * A page keeps its place while its feed is still in the list, so appending does not
         * restart the video on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            // With 10 feeds and 10 more appended, the page for the feed at index 9 still finds
            // index 9 and is kept. A deleted feed gives -1 and its page is destroyed.
            int index = mFeeds.indexOf(((Page) ((View) object).getTag()).feed);
            return mRebuild || index < 0 ? POSITION_NONE : index;
        }
    }
}
