/*
 * Shows a user's profile page: a header with avatar, name, counts and intro, and two tabbed
 * three-column grids, videos and images, that page through the user's posts from one user-show API
 * call. initView binds the views, sets up the toolbar fade, both grids and the tabs, then fills
 * the header and refreshes; setUser swaps the user and reloads. onRefresh and onLoadMore route to
 * requestVideo or requestImage by the selected tab; both build their call with newRequest, store
 * the next cursor in that tab's adapter, and show an ErrorView footer when the list is empty.
 * Pulling down stretches the header through onMoveDistance, and EventBus events update like and
 * comment counts or remove deleted feeds. Subclasses supply the first user through getUser.
 */
package com.sina.weibocamera.ui.activity.user;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.LifecycleListener;
import com.sina.weibocamera.common.base.LifecycleUtils;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.DataResponse;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.scrollable.ScrollableLayout;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.picture.PictureWeiboDetailActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.widget.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.utils.AppUtils;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the refresh listener for the pull-down layout, the load-more listener for both adapters
 * and the move-distance listener that stretches the header.
 */
public abstract class BaseUserFragment extends BaseFragment implements OnLoadMoreListener, SwipeRefreshLayout
        .OnRefreshListener, PullDownSwipeRefreshLayout.OnMoveDistanceListener {
    /**
     * Both indexes are tab positions, because initTabView adds the video tab first and the image
     * tab second, and are also the item type passed to UserFeedItem.
     */
    private static final int INDEX_VIDEO = 0;
    private static final int INDEX_IMAGE = 1;
    /**
     * Sent as the "feature" request parameter by newRequest; FEATURE_IMAGE is 1|2|4 = 7, and 248
     * has no set bit in common with it.
     */
    private static final int FEATURE_VIDEO = 248;
    private static final int FEATURE_IMAGE = 1 << 0 | 1 << 1 | 1 << 2;
    @BindView(R.id.user_header_bg)
    ImageView mHeaderBackground;
    @BindView(R.id.user_header_bg_layout)
    View mHeaderBgLayout;
    @BindView(R.id.user_header_layout)
    View mHeaderLayout;
    @BindView(R.id.user_header)
    UserHeadRoundedImageView mUserAvatar;
    @BindView(R.id.user_header_name)
    TextView mUserName;
    @BindView(R.id.user_header_follow_count)
    TextView mFollowCount;
    @BindView(R.id.user_header_fan_count)
    TextView mFanCount;
    @BindView(R.id.user_header_introduce)
    TextView mUserIntro;
    @BindView(R.id.refresh_layout)
    PullDownSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.video_recycler_view)
    RecyclerViewEx mVideoRecyclerView;
    @BindView(R.id.image_recycler_view)
    RecyclerViewEx mImageRecyclerView;
    @BindView(R.id.scrollable_layout)
    ScrollableLayout mScrollableLayout;
    @BindView(R.id.user_tab)
    TabLayout mTabView;
    @BindView(R.id.toolbar_bg)
    ImageView mToolbarBg;
    @BindView(R.id.toolbar_navigation)
    ImageView mToolbarBack;
    @BindView(R.id.toolbar_text)
    TextView mToolbarTitle;
    @BindView(R.id.toolbar_more)
    ImageView mToolbarMore;
    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.user_header_follow)
    ImageView mFollow;

    /**
     * Each adapter keeps its own paging cursor in mCursor, so the two tabs page independently.
     */
    private FeedAdapter mVideoAdapter;
    private FeedAdapter mImageAdapter;
    /**
     * Created once in initRecyclerView and attached as a list footer only by showVideoEmpty or
     * showImageEmpty, to show the empty or network-error state.
     */
    private ErrorView mVideoErrorView;
    private ErrorView mImageErrorView;
    private TabItem mVideoTab;
    private TabItem mImageTab;
    /**
     * Resting height of the header background layout, set in updateHeaderView; a pull-down adds
     * its distance on top of this value.
     */
    private int mHeaderHeight = 0;
    private int mCurrentIndex = 0;
    /**
     * Lets switchTab auto-refresh an empty tab only the first time it is opened; setUser sets both
     * back to true. The initial switchTab(INDEX_VIDEO) in initTabView already clears
     * mFirstGetVideo.
     */
    private boolean mFirstGetImage = true;
    private boolean mFirstGetVideo = true;
    /**
     * Replaced by the server's user object whenever a response's user equals this one, so the
     * header shows the latest counts.
     */
    protected User mUser;
    /**
     * Kept so that a new request for a tab first disposes the one still pending for that tab.
     */
    private HttpResultSubscriber<UserShowResponse> mVideoSubscriber;
    private HttpResultSubscriber<UserShowResponse> mImageSubscriber;

    /**
     * Must run after initView, because it reads mUser and the bound views. A null user
     * becomes an empty User, and onRefresh sends no request for a user with no id and no name.
     * Nothing is reset when the user is equal to the current one.
     */
    public void setUser(User user) {
        if (user == null) {
            user = new User();
        }
        // An equal user changes nothing, so calling setUser again with the same user does not
        // refetch.
        if (mUser == null || !mUser.equals(user)) {
            // Scrolls to the top before the header is rebuilt and both lists are emptied.
            mScrollableLayout.scrollTo(0, 0);
            mUser = user;
            updateHeaderView();
            // Clearing both lists and re-arming both flags makes the tab not shown now reload the
            // first time switchTab opens it empty; onRefresh below loads only the selected tab.
            mImageAdapter.clear();
            mVideoAdapter.clear();
            mFirstGetImage = true;
            mFirstGetVideo = true;
            onRefresh();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent,
                           Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, parent, false);
    }

    protected abstract User getUser();

    /**
     * Order matters: views are bound first, and mUser is set before initTabView, because switchTab
     * may call onRefresh and newRequest, which read mUser. The EventBus registration here is
     * paired with the unregistration in onDestroyView.
     */
    @Override
    public void initView(View rootView) {
        mUnbinder = ButterKnife.bind(this, rootView);
        rootView.setKeepScreenOn(false);
        EventBusUtils.register(this);

        mUser = getUser();
        // Starts in the same state the scroll listener sets for scrollY <= 0: a transparent
        // toolbar and a translucent tab strip.
        mToolbarBg.setAlpha(0f);
        mToolbarTitle.setAlpha(0f);
        mTabView.setBackgroundResource(R.color.black_alpha_20);

        // init view
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setMoveDistanceListener(this);

        initScrollableView();
        initRecyclerView();
        initTabView();

        updateHeaderView();
        onRefresh();
    }

    private void initScrollableView() {
        // The sum of toolbar height and tab-strip height is given to the scrollable layout as its
        // top scroll padding.
        int minPaddingTop = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getResources()
                .getDimensionPixelSize(R.dimen.user_header_tab_height);
        mScrollableLayout.setScrollPaddingTop(minPaddingTop);
        mScrollableLayout.setOnScrollListener((scrollY, maxY) -> {
            if (mActivity != null) {
                if (scrollY <= 0) {
                    mToolbarBg.setAlpha(0f);
                    mToolbarTitle.setAlpha(0f);
                    mTabView.setBackgroundResource(R.color.black_alpha_20);
                } else {
                    // The toolbar fades in over the header height minus the tab strip and title
                    // bar. Example: header 600, tabs 100, title bar 100 gives fadeDistance 400;
                    // scrollY 200 gives alpha 0.5, and scrollY 400 or more gives 1, at which point
                    // the tabs switch to the primary color.
                    int fadeDistance = mHeaderBackground.getHeight()
                            - mTabView.getHeight() - mActivity.getTitleBarHeight();
                    float alpha = Math.min(scrollY, fadeDistance) / (float) fadeDistance;
                    mToolbarBg.setAlpha(alpha);
                    mToolbarTitle.setAlpha(alpha);
                    if (alpha >= 1f) {
                        mTabView.setBackgroundResource(R.color.primary);
                    } else {
                        mTabView.setBackgroundResource(R.color.black_alpha_20);
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        // Both grids use three columns and 2dp item spacing; each adapter subclass builds
        // UserFeedItem with its own index.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mVideoRecyclerView.setLayoutManager(layoutManager);
        mVideoRecyclerView.setHasFixedSize(true);
        mVideoRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(2f)));
        mVideoAdapter = new FeedAdapter(mVideoRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new UserFeedItem(INDEX_VIDEO);
            }
        };
        mVideoAdapter.setOnLoadMoreListener(this);
        mVideoRecyclerView.setAdapter(mVideoAdapter);
        mVideoRecyclerView.setOnItemClickListener((parent, position, view) -> {
            // Positions below getDataSize are feed items; any other position is only handled when
            // it is the footer holding the ErrorView, which acts as a retry button.
            if (position >= 0 && position < mVideoAdapter.getDataSize()) {
                if (!AppUtils.isFastDoubleClick() && mActivity != null) {
                    // The listener is registered just before VideoListActivity is launched, so it
                    // receives that screen's result, and it removes itself after the first result
                    // arrives.
                    mActivity.addLifecycleListener(new LifecycleListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == VideoListActivity.REQUEST_CODE
                                    && resultCode == Activity.RESULT_OK && data != null) {
                                // Takes the cursor the video screen reached, passing the current
                                // cursor as the fallback argument, so paging continues from where
                                // that screen stopped.
                                mVideoAdapter.mCursor = IntUtils.parseLong(data.getStringExtra
                                        (VideoListActivity.KEY_CURSOR), mVideoAdapter.mCursor);
                                // The shared list from VideoListActivity is adopted only when it
                                // holds more feeds than this adapter, meaning more pages were
                                // loaded there.
                                ArrayList<Feed> list = (ArrayList<Feed>) VideoListActivity.mFeeds;
                                if (mVideoAdapter.getDataSize() < list.size()) {
                                    mVideoAdapter.setList(list);
                                }
                                // Scrolls the grid to the position returned by the video screen
                                // plus one, defaulting to the first data position.
                                layoutManager.scrollToPosition(data.getIntExtra(VideoListActivity.KEY_POSITION,
                                        mVideoAdapter.getFirstDataPosition()) + 1);
                            }
                            mActivity.removeLifecycleListener(this);
                        }

                        @Override
                        public void onDestroy() {
                            LifecycleUtils.onDestroy(this);
                        }
                    });
                    VideoListActivity.launch(mActivity, mVideoAdapter.getList(), mVideoAdapter.mCursor, VideoListActivity.TYPE_USER,
                            position, -1);
                    mActivity.overridePendingTransition(R.anim.scale_in, 0);
                }
            } else if (mVideoAdapter.isFooter(position) && view instanceof ErrorView) {
                if (NetworkUtils.isConnected(getContext())) {
                    mScrollableLayout.scrollTo(0, 0);
                    mRefreshLayout.setRefreshing(true);
                    requestVideo(true);
                } else {
                    ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                }
            }
        });

        GridLayoutManager imageLayoutManager = new GridLayoutManager(mContext, 3);
        mImageRecyclerView.setLayoutManager(imageLayoutManager);
        mImageRecyclerView.setHasFixedSize(true);
        mImageRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(2f)));
        mImageAdapter = new FeedAdapter(mImageRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new UserFeedItem(INDEX_IMAGE);
            }
        };
        mImageAdapter.setOnLoadMoreListener(this);
        mImageRecyclerView.setAdapter(mImageAdapter);
        mImageRecyclerView.setOnItemClickListener((parent, position, view) -> {
            if (position >= 0 && position < mImageAdapter.getDataSize()) {
                // Image taps open the detail screen for the tapped feed directly.
                PictureWeiboDetailActivity.launch(mActivity, mImageAdapter.getItem(position));
            } else if (mImageAdapter.isFooter(position) && view instanceof ErrorView) {
                if (NetworkUtils.isConnected(getContext())) {
                    mScrollableLayout.scrollTo(0, 0);
                    mRefreshLayout.setRefreshing(true);
                    requestImage(true);
                } else {
                    ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                }
            }
        });

        mVideoErrorView = new ErrorView(mContext);
        mImageErrorView = new ErrorView(mContext);
    }

    private void initTabView() {
        mVideoTab = new TabItem();
        mVideoTab.image.setImageResource(R.drawable.selector_tabbar_video);
        mImageTab = new TabItem();
        mImageTab.image.setImageResource(R.drawable.selector_tabbar_image);

        // Tabs are added in video, image order so their positions match INDEX_VIDEO and
        // INDEX_IMAGE.
        TabLayout.Tab tab = mTabView.newTab().setCustomView(mVideoTab.rootView);
        mTabView.addTab(tab);
        mTabView.addTab(mTabView.newTab().setCustomView(mImageTab.rootView));
        // The tab is selected and switchTab called directly before the listener below is added, so
        // this first selection does not go through onTabSelected.
        tab.select();
        switchTab(INDEX_VIDEO);

        mTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Reselecting the current tab does nothing, since switchTab runs only when the
                // index changes.
                if (mCurrentIndex != index) {
                    switchTab(index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the chosen grid and makes it the scrollable layout's current view. An empty list
     * scrolls to the top and disables scrolling; the first time a tab is seen empty it also calls
     * onRefresh. onRefresh picks the tab by getSelectedTabPosition, not mCurrentIndex, so the tab
     * must already be selected when this runs, as it is in both callers.
     */
    private void switchTab(int i) {
        mCurrentIndex = i;
        if (mCurrentIndex == INDEX_IMAGE) {
            mVideoRecyclerView.setVisibility(View.GONE);
            mImageRecyclerView.setVisibility(View.VISIBLE);
            mScrollableLayout.setCurrentScrollableView(mImageRecyclerView);
            if (mImageAdapter.isEmpty()) {
                mScrollableLayout.scrollTo(0, 0);
                mScrollableLayout.setEnable(false);
                if (mFirstGetImage) {
                    mFirstGetImage = false;
                    mScrollableLayout.scrollTo(0, 0);
                    onRefresh();
                }
            } else {
                mScrollableLayout.setEnable(true);
            }
        } else {
            mImageRecyclerView.setVisibility(View.GONE);
            mVideoRecyclerView.setVisibility(View.VISIBLE);
            mScrollableLayout.setCurrentScrollableView(mVideoRecyclerView);
            if (mVideoAdapter.isEmpty()) {
                mScrollableLayout.scrollTo(0, 0);
                mScrollableLayout.setEnable(false);
                if (mFirstGetVideo) {
                    mFirstGetVideo = false;
                    mScrollableLayout.scrollTo(0, 0);
                    onRefresh();
                }
            } else {
                mScrollableLayout.setEnable(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with EventBusUtils.register in initView, so the onEvent methods stop receiving
        // events once the view is gone.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onRefresh() {
        // Offline: the toast appears only when the fragment is visible to the user, the selected
        // tab shows the network-error footer if its list is empty, and the spinner is stopped.
        if (!NetworkUtils.isConnected(mContext)) {
            if (getUserVisibleHint()) {
                ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
            }
            if (mTabView.getSelectedTabPosition() == INDEX_IMAGE) {
                showImageEmpty(ErrorView.STATE_NETWORK_ERROR);
            } else {
                showVideoEmpty(ErrorView.STATE_NETWORK_ERROR);
            }
            mRefreshLayout.setRefreshing(false);
            return;
        }

        // A user with neither id nor name sends no request and does not start the spinner.
        if (mUser != null && (!TextUtils.isEmpty(mUser.id) || !TextUtils.isEmpty(mUser.name))) {
            mRefreshLayout.setRefreshing(true);
            if (mTabView.getSelectedTabPosition() == INDEX_IMAGE) {
                requestImage(true);
            } else {
                requestVideo(true);
            }
        }
    }

    /**
     * Both adapters share this listener, so offline it completes load-more on both. A cursor of 0
     * means the last response reported no next page; the adapters start at -1, so a tab that has
     * had no response still requests.
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
            mImageAdapter.setLoadMoreComplete();
            mVideoAdapter.setLoadMoreComplete();
        } else {
            if (mTabView.getSelectedTabPosition() == INDEX_IMAGE) {
                if (mImageAdapter.mCursor != 0) {
                    requestImage(false);
                } else {
                    mImageAdapter.setLoadMoreComplete();
                    ToastUtils.show(R.string.no_more_data);
                }
            } else {
                if (mVideoAdapter.mCursor != 0) {
                    requestVideo(false);
                } else {
                    mVideoAdapter.setLoadMoreComplete();
                    ToastUtils.show(R.string.no_more_data);
                }
            }
        }
    }

    /**
     * Public entry point that runs the same logic as a pull-down refresh.
     */
    public void refreshData() {
        onRefresh();
    }

    @Override
    public void onMoveDistance(float distance) {
        updateHeaderHeight(distance);
    }

    @Override
    public void onMoveComplete(float distance) {
        // Animates the extra height back to zero over 500 ms. Example: resting height 400
        // stretched to 520 animates 120 down to 0, so the layout goes from 520 back to 400. A
        // distance of 0 starts no animation.
        if (distance != 0) {
            ValueAnimator animator = ValueAnimator.ofInt(mHeaderBgLayout.getHeight() - mHeaderHeight, 0);
            animator.setInterpolator(new DecelerateInterpolator(1f));
            animator.setDuration(500);
            animator.addUpdateListener(animation -> updateHeaderHeight((Integer) animation.getAnimatedValue()));
            animator.start();
        }
    }

    /**
     * Sets the header background height to mHeaderHeight plus distance, truncated to an int; it
     * does nothing when the bound view is null.
     */
    private void updateHeaderHeight(float distance) {
        if (mHeaderBgLayout != null) {
            ViewGroup.LayoutParams params = mHeaderBgLayout.getLayoutParams();
            params.height = (int) (mHeaderHeight + distance);
            mHeaderBgLayout.setLayoutParams(params);
        }
    }

    protected void updateHeaderView() {
        if (mUser != null) {
            // The header background is the user's profile image loaded with a radius of 64 and a
            // blur of 10.
            com.ezandroid.library.image.ImageLoader2.load(mUser.profileImageUrl).radius(64).blur(10).into(mHeaderBackground);
            mUserAvatar.setOnClickListener(null);
            mUserAvatar.updateView(mUser);

            mUserName.setText(mUser.name);
            mFollowCount.setText(IntUtils.formatCount(mUser.friendCount));
            mFanCount.setText(IntUtils.formatCount(mUser.followerCount));
            // An empty description shows a placeholder string; otherwise the description is
            // inserted into the introduce format string.
            if (TextUtils.isEmpty(mUser.description)) {
                mUserIntro.setText(getString(R.string.no_introduce));
            } else {
                mUserIntro.setText(getString(R.string.introduce, mUser.description));
            }

            ViewGroup.LayoutParams headerLp = mHeaderBgLayout.getLayoutParams();
            ViewGroup.LayoutParams userLp = mHeaderLayout.getLayoutParams();
            headerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            userLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The current session's own profile hides the follow button and uses
            // user_header_height; other users use user_header_height1.
            if (UserSession.isCurrentUser(mUser)) {
                mFollow.setVisibility(View.GONE);
                userLp.height = getResources().getDimensionPixelSize(R.dimen.user_header_height);
            } else {
                mFollow.setVisibility(View.VISIBLE);
                userLp.height = getResources().getDimensionPixelSize(R.dimen.user_header_height1);
            }
            // The resting header height is the user block plus the tab strip. It is also written
            // as the layout's height, which resets any leftover pull-down stretch.
            headerLp.height = mHeaderHeight = userLp.height + getResources().getDimensionPixelSize(R.dimen
                    .user_header_tab_height);

            mHeaderLayout.setLayoutParams(userLp);
            mHeaderBgLayout.setLayoutParams(headerLp);
        }
    }

    /**
     * Builds the user-show request for the selected tab: 21 items per page, that tab's feature
     * value, and cursor -1 on refresh or the adapter's stored cursor on load-more. The user is
     * identified by id, else by nickname, else by the session's own user id. mUser must not be
     * null here.
     */
    private io.reactivex.Flowable<DataResponse<UserShowResponse>> newRequest(boolean refresh) {
        HttpParam param = new HttpParam();
        param.put("count", 21);
        if (mTabView.getSelectedTabPosition() == INDEX_IMAGE) {
            param.put("feature", FEATURE_IMAGE);
            param.put("cursor", refresh ? -1L : mImageAdapter.mCursor);
        } else {
            param.put("feature", FEATURE_VIDEO);
            param.put("cursor", refresh ? -1L : mVideoAdapter.mCursor);
        }
        if (!TextUtils.isEmpty(mUser.id)) {
            param.put("ouid", mUser.id);
        } else if (!TextUtils.isEmpty(mUser.name)) {
            param.put("nickname", mUser.name);
        } else {
            param.put("ouid", UserSession.getUserId());
        }
        return ApiHolder.getService().getUserShow(param).compose(RxSchedulers.applySchedulers());
    }

    /**
     * A refresh ends any load-more in progress on the video adapter; a load-more hides the pull
     * spinner instead. Any pending video request is disposed first, so only the latest one
     * delivers results.
     */
    private void requestVideo(final boolean refresh) {
        if (refresh) {
            mVideoAdapter.setLoadMoreComplete();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
        if (mVideoSubscriber != null && !mVideoSubscriber.isDisposed()) {
            mVideoSubscriber.dispose();
        }
        mVideoSubscriber = new HttpResultSubscriber<UserShowResponse>(this) {

            @Override
            protected void onSuccess(UserShowResponse result) {
                mRefreshLayout.setRefreshing(false);
                mVideoAdapter.setLoadMoreComplete();
                // Results apply only when the returned user equals mUser; otherwise the list shows
                // the empty state.
                if (mUser.equals(result.user)) {
                    mUser = result.user;
                    updateHeaderView();

                    // Filtering edits result.statuses in place, so the list set below and the
                    // expo_num count both exclude dropped feeds; if every feed is dropped the
                    // empty state is shown.
                    preProcessVideo(result.statuses);

                    mVideoAdapter.mCursor = result.nextCursor;
                    // nextCursor 0 disables load-more, and onLoadMore then reports no more data.
                    mVideoAdapter.setLoadMoreEnable(result.nextCursor != 0);
                    if (CollectionUtils.isNotEmpty(result.statuses)) {
                        mVideoAdapter.removeFooter(mVideoErrorView);
                        mScrollableLayout.setEnable(true);

                        // A refresh replaces the list and a load-more appends to it; each reports
                        // the page size under its own event id.
                        if (refresh) {
                            mVideoAdapter.setList(result.statuses);
                            HashMap<String, String> arg = new HashMap<>();
                            arg.put("expo_num", "" + result.statuses.size());
                            StatisticsManager.onPageEventWithParams(mPageId, "872", arg);
                        } else {
                            mVideoAdapter.addList(result.statuses);
                            HashMap<String, String> arg = new HashMap<>();
                            arg.put("expo_num", "" + result.statuses.size());
                            StatisticsManager.onPageEventWithParams(mPageId, "873", arg);
                        }
                    } else {
                        showVideoEmpty(ErrorView.STATE_EMPTY);
                    }
                } else {
                    showVideoEmpty(ErrorView.STATE_EMPTY);
                }
            }

            @Override
            protected boolean onError(ApiException e) {
                mRefreshLayout.setRefreshing(false);
                mVideoAdapter.setLoadMoreComplete();
                // The error footer appears only if the list is empty, because showVideoEmpty
                // checks that. The toast is shown only when super.onError did not handle the
                // error, and true is always returned.
                showVideoEmpty(ErrorView.STATE_NETWORK_ERROR);
                if (!super.onError(e)) {
                    if (!NetworkUtils.isConnected(mContext)) {
                        ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                    } else {
                        ToastUtils.showWithIcon(R.string.server_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };
        newRequest(refresh).subscribe(mVideoSubscriber);
    }

    /**
     * Walks backward so that removing by index does not shift items not yet visited. Example: [a,
     * null, b] checks b, removes index 1 to give [a, b], then checks a. Feeds without a status,
     * without videos, or whose first video has no URL are dropped.
     */
    private void preProcessVideo(List<Feed> feeds) {
        if (CollectionUtils.isNotEmpty(feeds)) {
            for (int i = feeds.size() - 1; i >= 0; i--) {
                Feed feed = feeds.get(i);
                if (feed == null) {
                    feeds.remove(i);
                    continue;
                }
                Status status = feed.status;
                if (status == null || status.videos == null || status.videos.size() < 1) {
                    feeds.remove(i);
                    continue;
                }
                Video video = status.videos.get(0);
                if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
                    feeds.remove(i);
                    continue;
                }

                // Each kept video is stamped with the time this response was processed.
                video.setTimeStamp(System.currentTimeMillis());

                // When no one is logged in, follow and like flags from the server are cleared so
                // the items show as not followed and not liked.
                if (!UserSession.isLoggedIn()) {
                    feed.status.user.setFollowing(false);
                    feed.status.setLike(false);
                    feed.status.user.setFollowingMe(false);
                }
            }

        }
    }

    /**
     * Same flow as requestVideo but without video filtering; a null result or null user shows the
     * empty state, and a response for a different user leaves the list unchanged.
     */
    private void requestImage(final boolean refresh) {
        if (refresh) {
            mImageAdapter.setLoadMoreComplete();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
        if (mImageSubscriber != null && !mImageSubscriber.isDisposed()) {
            mImageSubscriber.dispose();
        }
        mImageSubscriber = new HttpResultSubscriber<UserShowResponse>(this) {

            @Override
            protected void onSuccess(UserShowResponse result) {
                mRefreshLayout.setRefreshing(false);
                mImageAdapter.setLoadMoreComplete();
                if (result != null && result.user != null) {
                    if (mUser.equals(result.user)) {
                        mUser = result.user;
                        updateHeaderView();

                        mImageAdapter.mCursor = result.nextCursor;
                        mImageAdapter.setLoadMoreEnable(result.nextCursor != 0);
                        if (CollectionUtils.isNotEmpty(result.statuses)) {
                            mImageAdapter.removeFooter(mImageErrorView);
                            mScrollableLayout.setEnable(true);

                            if (refresh) {
                                mImageAdapter.setList(result.statuses);
                                HashMap<String, String> arg = new HashMap<>();
                                arg.put("expo_num", "" + result.statuses.size());
                                StatisticsManager.onPageEventWithParams(mPageId, "872", arg);
                            } else {
                                mImageAdapter.addList(result.statuses);
                                HashMap<String, String> arg = new HashMap<>();
                                arg.put("expo_num", "" + result.statuses.size());
                                StatisticsManager.onPageEventWithParams(mPageId, "873", arg);
                            }
                        } else {
                            showImageEmpty(ErrorView.STATE_EMPTY);
                        }
                    }
                } else {
                    showImageEmpty(ErrorView.STATE_EMPTY);
                }
            }

            @Override
            protected boolean onError(ApiException e) {
                mRefreshLayout.setRefreshing(false);
                mImageAdapter.setLoadMoreComplete();
                showImageEmpty(ErrorView.STATE_NETWORK_ERROR);
                if (!super.onError(e)) {
                    if (!NetworkUtils.isConnected(mContext)) {
                        ToastUtils.showWithIcon(R.string.network_error, R.drawable.toast_img_network);
                    } else {
                        ToastUtils.showWithIcon(R.string.server_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };
        newRequest(refresh).subscribe(mImageSubscriber);
    }

    /**
     * Acts only when the list has no data. The footer is added once and later calls only change
     * its state; the header collapses and scrolling stays off until a response with data or
     * switchTab turns it back on.
     */
    protected void showImageEmpty(int errorType) {
        if (mImageAdapter.isEmpty()) {
            if (!mImageAdapter.containsFooter(mImageErrorView)) {
                mImageErrorView.setLayoutParams(getEmptyViewLayoutParams());
                mImageAdapter.addFooter(mImageErrorView);
            }
            mImageErrorView.setState(errorType);
            mScrollableLayout.scrollTo(0, 0);
            mScrollableLayout.setEnable(false);
        }
    }

    protected void showVideoEmpty(int errorType) {
        if (mVideoAdapter.isEmpty()) {
            if (!mVideoAdapter.containsFooter(mVideoErrorView)) {
                mVideoErrorView.setLayoutParams(getEmptyViewLayoutParams());
                mVideoAdapter.addFooter(mVideoErrorView);
            }
            mVideoErrorView.setState(errorType);
            mScrollableLayout.scrollTo(0, 0);
            mScrollableLayout.setEnable(false);
        }
    }

    private RecyclerView.LayoutParams getEmptyViewLayoutParams() {
        int minHeight = DensityUtils.dp2px(150f);
        // Sizes the empty footer to fill the screen below the header, at least 150dp. Example:
        // screen 1920, status bar 60 and navigation bar 120 leave 1740; a 700 header leaves 1040.
        // If the header were 1700, the 40 left is raised to 150dp.
        int screenHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(mContext) - ScreenUtils
                .getNavigationBarHeight(mContext);
        int height = screenHeight - mHeaderBgLayout.getLayoutParams().height;
        if (height < minHeight) {
            height = minHeight;
        }
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Both the follow count and its label open the follows list for mUser.id; the fan handler
     * below does the same for the fans list.
     */
    @OnClick({R.id.user_header_follow_count, R.id.user_header_follow_text})
    protected void onFollowClick() {
        if (mUser != null) {
            UserListActivity.launch(mActivity, UserListActivity.TYPE_FOLLOWS, mUser.id);
        }
    }

    @OnClick({R.id.user_header_fan_count, R.id.user_header_fan_text})
    protected void onFanClick() {
        if (mUser != null) {
            UserListActivity.launch(mActivity, UserListActivity.TYPE_FANS, mUser.id);
        }
    }

    /**
     * Updates only the video list: feeds with the same mid take the event's like state and like
     * count. Feeds with a null mid never match, and the whole grid is redrawn afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        for (Feed f : mVideoAdapter.getList()) {
            if (f.status.mid != null && f.status.mid.equals(event.feed.status.mid)) {
                f.status.setLike(event.feed.status.isLike());
                f.status.like_count = event.feed.status.like_count;
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        for (Feed f : mVideoAdapter.getList()) {
            if (f.status.mid != null && f.status.mid.equals(event.feed.status.mid)) {
                // An empty comment count in the event is stored as "0".
                if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                    f.status.comment_count = "0";
                } else {
                    f.status.comment_count = event.feed.status.comment_count;
                }
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        // The deleted feed is removed from both lists, since it may be in either, and a list left
        // empty shows the empty state.
        mImageAdapter.removeItem(event.feed);
        if (mImageAdapter.isEmpty()) {
            showImageEmpty(ErrorView.STATE_EMPTY);
        }
        mVideoAdapter.removeItem(event.feed);
        if (mVideoAdapter.isEmpty()) {
            showVideoEmpty(ErrorView.STATE_EMPTY);
        }
    }


    /**
     * Java lets the outer fragment read and write the private mCursor directly. It starts at -1,
     * which newRequest also sends for a refresh, and becomes 0 once the server reports no further
     * page.
     */
    private abstract class FeedAdapter extends BaseRecyclerCommonAdapter<Feed> {
        private long mCursor = -1;

        private FeedAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }
    }

    /**
     * Field initializers run before the constructor body, so rootView is already inflated when
     * ButterKnife binds it; the tag links the view back to this item. It inflates with the
     * fragment's mContext, so it can only be created once that context is set.
     */
    protected class TabItem {

        @BindView(R.id.tab_text)
        TextView text;
        @BindView(R.id.tab_image)
        ImageView image;
        View rootView = LayoutInflateUtils.inflate(mContext, R.layout.vw_profile_tab_item);

        private TabItem() {
            ButterKnife.bind(this, rootView);
            rootView.setTag(this);
        }
    }

}
