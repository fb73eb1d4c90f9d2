/*
 * Shows two home timelines, follow and recommend, and switches between them with two tabs. Each
 * TimelinePage holds its own feeds, cursor and views, and loads pages through request, which fills
 * either a two-column grid or a full-screen VideoListFragment, as applyMode decides. The
 * fragment-level methods pick the page on screen and, through updatePlayback, let only that page's
 * pager play while the fragment is resumed, shown and marked visible. Event bus handlers react to
 * sign-in, to a change of the recommend layout, and to the position handed back by
 * VideoListActivity.
 */
package com.sina.weibocamera.ui.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.DataResponse;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.view.item.VideoListItem;
import com.sina.weibocamera.utils.FeedActions;
import com.weibo.balloonfish.R;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home feed: a follow page (status/timeline/friend) and a recommend page
 * (status/timeline/recommend), each paged by cursor. The follow page is always full screen; the
 * recommend page is a list or full screen as the video mode setting says.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Page indices double as array indices into mPages and mTabs, so they must stay 0 and 1.
     */
    public static final int PAGE_FOLLOW = 0;
    public static final int PAGE_RECOMMEND = 1;
    private static final int COUNT = 20;

    /**
     * Both arrays are filled in initView; before that their entries are null, which updatePlayback
     * and refreshData check for.
     */
    private TimelinePage[] mPages = new TimelinePage[2];
    private TextView[] mTabs = new TextView[2];
    private int mCurrentPage = PAGE_RECOMMEND;
    /**
     * Set by onPageStart and cleared by onPageEnd; it is one of the conditions updatePlayback
     * needs before anything plays.
     */
    private boolean mPageVisible;
    /**
     * Limits checkNovice to one run for each fragment instance, even though every successful load
     * of the page on screen calls it.
     */
    private boolean mNoviceChecked;

    public HomeFragment() {
        // mPageId is later switched between the two page ids by selectPage; VideoListItem reads it
        // when each grid item is created.
        mPageId = "30000002";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initView(View root) {
        // Registered here and unregistered in onDestroyView, so events are only handled while the
        // views exist.
        EventBusUtils.register(this);
        mPages[PAGE_FOLLOW] = new TimelinePage(PAGE_FOLLOW, root.findViewById(R.id.home_follow_page),
                R.id.home_follow_video);
        mPages[PAGE_RECOMMEND] = new TimelinePage(PAGE_RECOMMEND,
                root.findViewById(R.id.home_recommend_page), R.id.home_recommend_video);
        mTabs[PAGE_FOLLOW] = root.findViewById(R.id.home_tab_follow);
        mTabs[PAGE_RECOMMEND] = root.findViewById(R.id.home_tab_recommend);
        mTabs[PAGE_FOLLOW].setOnClickListener(v -> onTabClick(PAGE_FOLLOW));
        mTabs[PAGE_RECOMMEND].setOnClickListener(v -> onTabClick(PAGE_RECOMMEND));
        // Each page's mode is applied before selectPage, because selectPage reads fullScreen and
        // updatePlayback reads fragment.
        for (TimelinePage page : mPages) {
            page.applyMode();
        }
        // A signed-in user opens on the people they follow, everyone else on recommendations.
        selectPage(UserSession.isLoggedIn() ? PAGE_FOLLOW : PAGE_RECOMMEND);
    }

    /**
     * A click on the tab already shown reloads it. A click on the other tab ends the visible span
     * (which pauses playback), switches the page and its page id, and then starts a new span so
     * the new page plays.
     */
    private void onTabClick(int index) {
        if (index == mCurrentPage) {
            refreshData();
        } else {
            onPageEnd();
            selectPage(index);
            onPageStart();
        }
    }

    /**
     * A page with no feeds yet starts its first load. A list-mode page that already has data posts
     * a null current feed, because in list mode no feed is playing; a full-screen page reports its
     * feed through onFeedSelected instead.
     */
    private void selectPage(int index) {
        mCurrentPage = index;
        mPageId = index == PAGE_RECOMMEND ? "30000002" : "30000003";
        for (int i = 0; i < mPages.length; i++) {
            mTabs[i].setSelected(i == index);
            mPages[i].root.setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        TimelinePage page = mPages[index];
        if (page.feeds.isEmpty()) {
            page.request(true);
        } else if (!page.fullScreen) {
            EventBusUtils.post(new HomeListItemChangedEvent(null));
        }
        updatePlayback();
    }

    /**
     * Only the page on screen plays, and only while this fragment is shown.
     */
    private void updatePlayback() {
        // A page's fragment is null in list mode, so such a page is skipped. Each call recomputes
        // the active flag from scratch, so calling it again is harmless.
        for (TimelinePage page : mPages) {
            if (page != null && page.fragment != null) {
                page.fragment.setActive(mPageVisible && !isHidden() && isResumed()
                        && page.index == mCurrentPage);
            }
        }
    }

    /**
     * Reloads the page on screen from its first page.
     */
    public void refreshData() {
        if (mPages[mCurrentPage] != null) {
            TimelinePage page = mPages[mCurrentPage];
            // In full screen there is no spinner or grid to reset; the first-page reply calls
            // setFeeds(feeds, 0), which returns the pager to the top.
            if (!page.fullScreen) {
                page.list.scrollToPosition(0);
                page.refresh.setRefreshing(true);
            }
            page.request(true);
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Shows the recommend page with fresh data, as after publishing a video.
     */
    public void switchRecommendTab() {
        // Before initView the pages do not exist, so only the index is stored.
        if (mPages[PAGE_RECOMMEND] == null) {
            mCurrentPage = PAGE_RECOMMEND;
            return;
        }
        if (mCurrentPage != PAGE_RECOMMEND) {
            onTabClick(PAGE_RECOMMEND);
        }
        refreshData();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        mPageVisible = true;
        updatePlayback();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        mPageVisible = false;
        updatePlayback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updatePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayback();
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    /**
     * The first guide once per install, then the swipe guide for full screen, then the story
     * guide for a signed-in user. MainActivity shows them and keeps the flags.
     */
    private void checkNovice() {
        // Each call posts at most one of the three guide events, the first whose preference flag
        // is still unset.
        if (mNoviceChecked || isHidden()) {
            return;
        }
        mNoviceChecked = true;
        if (!PreferenceUtils.getBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE, false)) {
            EventBusUtils.post("event_show_novice");
        } else if (mPages[mCurrentPage].fullScreen
                && !PreferenceUtils.getBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE_2, false)) {
            EventBusUtils.post("event_show_novice_2");
        } else if (UserSession.isLoggedIn()
                && !PreferenceUtils.getBoolean(NoviceBootActivity.KEY_IS_SHOW_STORY, false)) {
            EventBusUtils.post("event_show_story_novice");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_change_recommend_layout".equals(event)) {
            // Only the recommend page can change layout, because the follow page is forced to full
            // screen in applyMode.
            mPages[PAGE_RECOMMEND].applyMode();
            updatePlayback();
        }
    }

    /**
     * Signing in loads the follow page; signing out empties it and asks to sign in again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // request(true) handles both cases: when nobody is signed in it takes its not-signed-in
        // branch.
        mPages[PAGE_FOLLOW].request(true);
    }

    /**
     * The list screen opened from the recommend list hands back how far it paged and where it
     * stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JumpToPosEvent event) {
        TimelinePage page = mPages[event.mPage];
        // A full-screen page has no grid to scroll, so the event is ignored.
        if (page == null || page.fullScreen) {
            return;
        }
        // The handed-back list only replaces ours when it is longer. For example, with 20 feeds
        // here and 40 returned, the feeds and the cursor are taken over; with 20 returned, only
        // the scroll position is applied.
        if (event.mFeeds != null && event.mFeeds.size() > page.feeds.size()) {
            page.feeds.clear();
            page.feeds.addAll(event.mFeeds);
            page.cursor = event.mCursor;
            page.adapter.setLoadMoreEnable(page.cursor != 0);
            page.adapter.setList(page.feeds);
        }
        page.list.scrollToPosition(event.mPostion);
    }

    /**
     * One timeline: its feeds and cursor, a list with pull-to-refresh, a container for the
     * full-screen pager and an error view.
     */
    private class TimelinePage implements VideoListFragment.Callback {
        final int index;
        final View root;
        final SwipeRefreshLayout refresh;
        final RecyclerViewEx list;
        final View videoContainer;
        final ErrorView errorView;
        /**
         * Shared with the full-screen fragment through setFeeds, so appending here and then
         * calling notifyDataChanged is enough for the pager to see new feeds.
         */
        final ArrayList<Feed> feeds = new ArrayList<>();
        BaseRecyclerCommonAdapter<Feed> adapter;
        VideoListFragment fragment;
        /**
         * -1 means nothing has been loaded yet and is also what a first-page request sends; 0
         * means the server reported no further page.
         */
        long cursor = -1;
        /**
         * Guards against overlapping requests. It is cleared in both onSuccess and onError, so a
         * failed load does not block later ones.
         */
        boolean loading;
        boolean fullScreen;

        TimelinePage(int index, View root, int containerId) {
            this.index = index;
            this.root = root;
            refresh = root.findViewById(R.id.home_page_refresh);
            list = root.findViewById(R.id.home_page_list);
            videoContainer = root.findViewById(R.id.home_page_video);
            // The two pages share one layout, so each video container gets its own id for the
            // child fragment manager.
            videoContainer.setId(containerId);
            errorView = root.findViewById(R.id.home_page_error);
            errorView.setOnClickListener(v -> onErrorClick());
            refresh.setOnRefreshListener(() -> request(true));

            list.setLayoutManager(new GridLayoutManager(mContext, 2));
            adapter = new BaseRecyclerCommonAdapter<Feed>(list) {
                @Override
                public AdapterItem<Feed> createItem(Object type) {
                    return new VideoListItem(getActivity(), mPageId);
                }
            };
            adapter.setOnLoadMoreListener(() -> request(false));
            list.setAdapter(adapter);
            // Positions outside the data range (such as a footer) are ignored. The list opens with
            // the page's feeds and cursor, so it can keep paging where the grid stopped.
            list.setOnItemClickListener((parent, position, view) -> {
                if (position >= 0 && position < adapter.getDataSize()) {
                    VideoListActivity.launch(getActivity(), feeds, cursor,
                            VideoListActivity.TYPE_HOME, position, -1);
                }
            });
        }

        /**
         * Full screen moves the shared player into a VideoListFragment; list mode shows a grid.
         */
        void applyMode() {
            // The follow page is always full screen; the recommend page follows the stored
            // recommend mode.
            fullScreen = index == PAGE_FOLLOW || CommentSettings.getRecommendMode() == SettingVideoModeActivity.FULLSCREEN_MODE;
            refresh.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            videoContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            if (fullScreen && fragment == null) {
                fragment = new VideoListFragment();
                // The pager uses the player MainActivity keeps for this page index, so the two
                // pages never share one player. commitAllowingStateLoss keeps the transaction from
                // failing when it runs after the state was saved.
                fragment.setVideoPlayer(((MainActivity) getActivity()).getVideoPlayer(index));
                fragment.setCallback(this);
                fragment.setFeeds(feeds, 0);
                getChildFragmentManager().beginTransaction()
                        .add(videoContainer.getId(), fragment).commitAllowingStateLoss();
            } else if (!fullScreen && fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment)
                        .commitAllowingStateLoss();
                fragment = null;
            }
            // Re-binding the adapter after every mode change keeps the grid in step with feeds,
            // including after request clears them.
            adapter.setLoadMoreEnable(cursor != 0);
            adapter.setList(feeds);
        }

        void onErrorClick() {
            // On the follow page while signed out, the error view acts as a sign-in button;
            // otherwise it retries the first page.
            if (index == PAGE_FOLLOW && !UserSession.isLoggedIn()) {
                login();
            } else {
                errorView.setState(ErrorView.STATE_LOADING);
                request(true);
            }
        }

        void login() {
            ConfirmDialog.signInThen((Activity) mContext, () -> request(true));
        }

        /**
         * Loads the first page (refresh) or the page after the cursor; a cursor of 0 means the end.
         */
        void request(boolean first) {
            // The follow timeline needs a signed-in user: without one, the page is emptied in both
            // the grid and the pager, and a sign-in prompt is shown instead of a request.
            if (index == PAGE_FOLLOW && !UserSession.isLoggedIn()) {
                refresh.setRefreshing(false);
                feeds.clear();
                applyMode();
                if (fragment != null) {
                    fragment.setFeeds(feeds, 0);
                }
                errorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.home_follow_need_login);
                return;
            }
            // Skips the call while another is in flight, and skips load-more once the cursor has
            // reached 0.
            if (loading || (!first && cursor == 0)) {
                return;
            }
            if (!NetworkUtils.isConnected(mContext)) {
                refresh.setRefreshing(false);
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                // When feeds are already on screen they stay, and only the toast reports the
                // failure.
                if (feeds.isEmpty()) {
                    errorView.setState(ErrorView.STATE_NETWORK_ERROR);
                }
                return;
            }
            loading = true;
            // A refresh always starts again from -1, whatever the current cursor is.
            long requestCursor = first ? -1 : cursor;
            Flowable<DataResponse<TimelineResponse>> call = index == PAGE_FOLLOW
                    ? ApiHolder.getService().getFriendTimeline(requestCursor, COUNT)
                    : ApiHolder.getService().getRecommendTimeline(requestCursor, COUNT, first ? 1 : 0);
            call.compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultSubscriber<TimelineResponse>(HomeFragment.this) {
                        @Override
                        protected void onSuccess(TimelineResponse response) {
                            loading = false;
                            refresh.setRefreshing(false);
                            adapter.setLoadMoreComplete();
                            List<Feed> statuses = response == null || response.statuses == null
                                    ? new ArrayList<>() : response.statuses;
                            long now = System.currentTimeMillis();
                            // A first page replaces the list; later pages are filtered with the
                            // feeds already held passed in, and are then appended.
                            if (first) {
                                FeedActions.filterFeedsWithoutExclusion(statuses, now);
                                feeds.clear();
                            } else {
                                FeedActions.filterFeeds(statuses, feeds, now);
                            }
                            feeds.addAll(statuses);
                            // A missing response counts as the last page, so load-more is switched
                            // off.
                            cursor = response == null ? 0 : response.nextCursor;
                            adapter.setLoadMoreEnable(cursor != 0);
                            adapter.setList(feeds);
                            if (fragment != null) {
                                // After a refresh the pager restarts at position 0; an appended
                                // page only needs a data-change notice.
                                if (first) {
                                    fragment.setFeeds(feeds, 0);
                                } else {
                                    fragment.notifyDataChanged();
                                }
                            }
                            errorView.setState(feeds.isEmpty() ? 3 : 0);
                            if (feeds.isEmpty()) {
                                errorView.setMessage(R.string.value_no_data_result);
                            } else if (index == mCurrentPage) {
                                checkNovice();
                            }
                        }

                        @Override
                        protected boolean onError(ApiException e) {
                            loading = false;
                            refresh.setRefreshing(false);
                            adapter.setLoadMoreComplete();
                            if (feeds.isEmpty()) {
                                errorView.setState(ErrorView.STATE_NETWORK_ERROR);
                            }
                            return super.onError(e);
                        }
                    });
        }

        @Override
        public void onLoadMore() {
            request(false);
        }

        @Override
        public void onFeedSelected(Feed feed, int position) {
            // The page not on screen may still report selections, so only the current page
            // publishes the home list's current feed.
            if (index == mCurrentPage) {
                EventBusUtils.post(new HomeListItemChangedEvent(feed));
            }
        }

        @Override
        public void onCommentClick(Feed feed, int position) {
            if (feed.status != null) {
                VideoListActivity.launch(getActivity(), feed.status.mid);
            }
        }
    }
}
