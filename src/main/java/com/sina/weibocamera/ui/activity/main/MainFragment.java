/*
 * Hosts the app's main screen: a home page and a profile page held as child fragments in one
 * container, a bottom bar that switches between them or opens the camera, an optional bubble ad,
 * and a left-side drawer listing stories. initView adds both children, then fetches the ad,
 * registers for bus events and builds the story drawer. mCurrentPage decides which child gets
 * page-start and page-end calls, whether the drawer can open and which statistics page id is
 * reported. Story data is fetched into three parts (own, followed, hot) and flattened into one
 * adapter list; click and read-event handlers map adapter positions back to those parts.
 */
package com.sina.weibocamera.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.config.AppConfig;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PrefUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.entity.StickerBubble;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.event.MainFragmentPageChangedEvent;
import com.sina.weibocamera.model.event.StoryFollowEvent;
import com.sina.weibocamera.model.event.StoryReadEvent;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.home.HomeFragment;
import com.sina.weibocamera.ui.activity.story.StoryListActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.sina.weibocamera.ui.widget.SlideDrawerLayout;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener only for the three ad views; bottom-bar and story-cancel clicks are
 * bound through ButterKnife annotations instead.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.home_bottom_home)
    ImageView mHomePage;
    @BindView(R.id.home_bottom_profile)
    ImageView mHomeProfile;
    @BindView(R.id.home_bottom_message)
    NewsNumberTextView mMsgNum;
    @BindView(R.id.bottom_bar)
    RelativeLayout mBottomLayout;

    @BindView(R.id.ad_container)
    RelativeLayout mAdContainer;
    @BindView(R.id.ad_pic)
    ImageView mAdPic;
    @BindView(R.id.ad_close)
    ImageView mAdClose;
    @BindView(R.id.story_layout)
    LinearLayout mStoryLayout;
    @BindView(R.id.story_list)
    RecyclerViewEx mStoryListLayout;
    @BindView(R.id.story_refresh)
    SwipeRefreshLayout mStroyRefresh;
    @BindView(R.id.story_btn)
    ImageView mStoryBtn;
    @BindView(R.id.story_btn_bg)
    ImageView mStoryBtnBg;
    @BindView(R.id.drawer_layout)
    SlideDrawerLayout mDrawerLayout;

    private static final int PAGE_HOME = 0;
    private static final int PAGE_PROFILE = 1;
    private static final String KEY_BUBBLE_ID = "key_bubble_id";
    private static final int MSG_SHOW_NET_CHANGE = 100;
    private StorySlideAdapter mStoryAdapter;
    /**
     * Either PAGE_HOME or PAGE_PROFILE; only selectBottomHome and jumpProfile change it, and they
     * change it together with the transaction that shows the matching child.
     */
    private int mCurrentPage = PAGE_HOME;
    /**
     * First bubble returned by the last successful ad fetch; it is kept if a later fetch returns
     * an empty list, and the camera clicks read its sid.
     */
    private StickerBubble mTmpAd;
    /**
     * Adapter row 0; replaced by the server's self entry when present, otherwise the same instance
     * is reused across refreshes.
     */
    private StoryItemModel mMyStory = new StoryItemModel();
    /**
     * Hot and followed stories stay as separate lists because item clicks and read events index
     * into them, not into the flattened adapter list.
     */
    private ArrayList<StoryItemModel> mHotStories = new ArrayList<>();
    private ArrayList<StoryItemModel> mFollowStories = new ArrayList<>();

    /**
     * Both children are created with this fragment and only shown or hidden afterwards, so their
     * state survives page switches.
     */
    private HomeFragment mHomeFragment = new HomeFragment();
    private ProfileFragment mProfileFragment = new ProfileFragment();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void initView(View root) {
        ButterKnife.bind(this, root);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!mProfileFragment.isAdded()) {
            transaction.add(R.id.main_container, mProfileFragment);
        }
        if (!mHomeFragment.isAdded()) {
            transaction.add(R.id.main_container, mHomeFragment);
        }
        transaction.hide(mProfileFragment);
        transaction.show(mHomeFragment);
        transaction.commit();
        mHomePage.setSelected(true);
        getBubbleAdFromNet();
        // Registering before setStoryList means a LoginEvent, NoticeNumbers, StoryFollowEvent or
        // StoryReadEvent posted during the story setup is delivered here.
        EventBusUtils.register(this);
        setStoryList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops bus handlers from touching views that no longer exist.
        EventBusUtils.unregister(this);
    }

    /**
     * Shows the ad at most once per bubble id: when the first bubble's sid equals the id saved in
     * preferences the container is hidden; otherwise its first resource URL is loaded and the id
     * is saved only after the image arrives.
     */
    private void getBubbleAdFromNet() {
        ApiHolder.getService()
                .getStickerBubbles()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<List<StickerBubble>>(this) {
                    @Override
                    protected void onSuccess(List<StickerBubble> stickerBubbles) {
                        if (stickerBubbles != null && stickerBubbles.size() > 0) {
                            mTmpAd = stickerBubbles.get(0);
                        }
                        // Guards against no usable bubble; since mTmpAd is not cleared, an empty
                        // response leaves the previous bubble here and the check then runs against
                        // it.
                        if (mTmpAd == null || mTmpAd.sid == null) {
                            return;
                        }
                        String oldBubbleId = PrefUtils.getString(KEY_BUBBLE_ID);
                        // Example: saved id "a" and fetched sid "a" hides the ad; fetched sid "b"
                        // loads and later saves "b", so the next launch with "b" hides it.
                        if (!oldBubbleId.isEmpty() && oldBubbleId.equals(mTmpAd.sid)) {
                            mAdContainer.setVisibility(View.GONE);
                        } else {
                            if (mTmpAd.resource != null && !mTmpAd.resource.isEmpty()) {
                                setBubbleAd(mTmpAd.resource.get(0).url);
                            }
                        }
                    }
                });
    }

    /**
     * The container stays hidden until the image callback fires, so a failed load never shows an
     * empty ad and never marks the bubble as seen; the listeners are set right away because all
     * three views share onClick.
     */
    private void setBubbleAd(String url) {
        mAdPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, mAdPic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mAdContainer.setVisibility(View.VISIBLE);
                PrefUtils.putString(KEY_BUBBLE_ID, mTmpAd.sid);
            }
        });
        StatisticsManager.onPageEvent("30000002", "2118");
        mAdPic.setOnClickListener(this);
        mAdClose.setOnClickListener(this);
        mAdContainer.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeNumChanged(NoticeNumbers event) {
        mMsgNum.updateNews(event.sum());
        mProfileFragment.updateMsgNum(event.sum());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_pic:
                // Both flags are cleared before the camera opens; their effect lies in the camera
                // code.
                AppConfig.restoreCameraState = false;
                AppConfig.restoreCameraFilter = false;
                if (mAdContainer.getVisibility() == View.VISIBLE && mTmpAd != null &&
                        !TextUtils.isEmpty(mTmpAd.sid)) {
                    mAdContainer.setVisibility(View.GONE);
                    ARouter.getInstance().build("/camera/camera").withString("key_uri", SchemeUtil.buildCameraScheme(null, mTmpAd.sid)).navigation(getContext());
                } else {
                    ARouter.getInstance().build("/camera/camera").withBoolean("key_no_select_bar", true).navigation(getContext());
                }
                mAdContainer.setVisibility(View.GONE);
                StatisticsManager.onPageEvent("30000002", "2119");
                return;
            case R.id.ad_close:
                mAdContainer.setVisibility(View.GONE);
                return;
            case R.id.ad_container:
                mAdContainer.setVisibility(View.GONE);
                return;
            default:
                break;
        }
    }

    @OnClick(R.id.home_bottom_home)
    public void onBottomHomeClick() {
        selectBottomHome(true);
    }

    /**
     * Switches to home only when profile is showing; the drawer is unlocked and the story button
     * restored, undoing jumpProfile. When home is already current, only a real tap refreshes home
     * data, so programmatic calls such as showRecommend cause no reload.
     */
    private void selectBottomHome(boolean isFromClick) {
        if (mCurrentPage != PAGE_HOME) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(mProfileFragment);
            transaction.show(mHomeFragment);
            transaction.commit();
            // Page-end goes to the outgoing child before page-start goes to the incoming one, so
            // the two never both count as active.
            mProfileFragment.onPageEnd();
            mHomeFragment.onPageStart();
            mHomePage.setSelected(true);
            mHomeProfile.setSelected(false);
            mCurrentPage = PAGE_HOME;
            // False tells subscribers the profile page is no longer shown; jumpProfile posts true.
            EventBusUtils.post(new MainFragmentPageChangedEvent(false));
            mBottomLayout.setBackgroundResource(R.color.transparent);
            mStoryBtn.setVisibility(View.VISIBLE);
            mStoryBtnBg.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            //已经是主页面了，点击时请求刷新数据
            if (isFromClick) {
                mHomeFragment.refreshData();
            }
        }
    }

    @OnClick(R.id.home_bottom_camera)
    public void onBottomCameraClick() {
        if (mAdContainer.getVisibility() == View.VISIBLE && mTmpAd != null &&
                !TextUtils.isEmpty(mTmpAd.sid)) {
            mAdContainer.setVisibility(View.GONE);
            ARouter.getInstance().build("/camera/camera").withString("key_uri", SchemeUtil.buildCameraScheme(null, mTmpAd.sid)).navigation(getContext());
        } else {
            ARouter.getInstance().build("/camera/camera").withBoolean("key_no_select_bar", true).navigation(getContext());
        }
    }

    @OnClick(R.id.home_bottom_profile)
    public void onBottomProfileClick() {
        if (mCurrentPage != PAGE_PROFILE) {
            if (!UserSession.isLoggedIn()) {
                final ConfirmDialog dialog = new ConfirmDialog((Activity) mContext);
                dialog.setLoginCallback(new WeiboLoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The switch is set on dismiss rather than done at once, then delayed by
                        // 500 ms after the dialog goes away.
                        dialog.setOnDismissListener(dialogInterface -> {
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                jumpProfile();
                            }, 500);
                        });
                        dialog.hide();
                    }

                    @Override
                    public void onLoginCancel() {
                        dialog.hide();
                    }

                    @Override
                    public void onLoginFailure() {
                        dialog.hide();
                    }
                });
                dialog.show();
            } else {
                jumpProfile();
            }
        } else {
            //已经是个人页面了，手动请求刷新数据
            mProfileFragment.refreshData();
        }
    }

    /**
     * Mirror of the home branch of selectBottomHome; locking the drawer closed keeps the story
     * drawer from being swiped open while profile is shown.
     */
    private void jumpProfile() {
        mStoryBtn.setVisibility(View.GONE);
        mStoryBtnBg.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(mHomeFragment);
        transaction.show(mProfileFragment);
        transaction.commit();
        mHomeFragment.onPageEnd();
        mProfileFragment.onPageStart();
        mHomePage.setSelected(false);
        mHomeProfile.setSelected(true);
        mCurrentPage = PAGE_PROFILE;
        EventBusUtils.post(new MainFragmentPageChangedEvent(true));
        // Home uses a transparent bottom bar over its content, profile an opaque primary-colored
        // one.
        mBottomLayout.setBackgroundResource(R.color.primary);
    }

    /**
     * True only when home is current and the home child reports page index 1.
     */
    public boolean isRecommend() {
        return (mCurrentPage == PAGE_HOME && mHomeFragment.getCurrentPage() == 1);
    }

    /**
     * The null check on a bound view skips the page switch before the view is bound; the tab
     * switch is still requested on the home child.
     */
    public void showRecommend() {
        if (mHomePage != null) {
            selectBottomHome(false);
        }
        if (mHomeFragment != null) {
            mHomeFragment.switchRecommendTab();
        }
    }

    //from Network
    private void getStoryData() {
        mStroyRefresh.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            mStroyRefresh.setRefreshing(false);
        }
        ApiHolder.getService()
                .getStoryList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<StoryResponse>(this) {
                    @Override
                    protected void onSuccess(StoryResponse response) {
                        // The old hot and followed lists are cleared only when a response arrives,
                        // so an error keeps the previous rows and indexes valid.
                        if (response != null) {
                            mHotStories.clear();
                            mFollowStories.clear();
                            if (response.hot != null) {
                                mHotStories.addAll(response.hot);
                            }
                            if (response.follow != null) {
                                mFollowStories.addAll(response.follow);
                            }
                            if (response.self != null) {
                                mMyStory = response.self;
                            }
                            // Row 0 always needs a story object; an empty Story is used when the
                            // user has none.
                            if (mMyStory.story == null) {
                                mMyStory.story = new Story();
                            } else {
                                if (mMyStory.story.owner != null) {
                                    mMyStory.story.owner.following = true;
                                }
                            }
                            // Every followed story's owner is marked as followed; this assumes
                            // each followed entry has a story with an owner.
                            for (int i = 0; i < mFollowStories.size(); i++) {
                                mFollowStories.get(i).story.owner.following = true;
                            }
                            // Adapter layout is [own, followed..., blank separator, hot...]; with
                            // 3 followed and 2 hot that is 7 rows, the separator at row 4 and hot
                            // rows at 5 and 6.
                            List<StoryItemModel> list = new ArrayList<>();
                            list.add(mMyStory);
                            list.addAll(mFollowStories);
                            list.add(new StoryItemModel());
                            list.addAll(mHotStories);
                            mStoryAdapter.setList(list);
                            // Setting the adapter here, not in setStoryList, means the list shows
                            // nothing until the first successful load.
                            mStoryListLayout.setAdapter(mStoryAdapter);
                            mStoryAdapter.notifyDataSetChanged();
                        }
                        mStroyRefresh.setRefreshing(false);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mStroyRefresh.setRefreshing(false);
                        return super.onError(e);
                    }
                });
    }

    /**
     * 闪动故事按钮，初始化故事列表和侧滑抽屉
     */
    private void setStoryList() {
        shineStoryBtn();
        getStoryState();
        mStroyRefresh.setProgressViewEndTarget(true, ScreenUtils.dp2px(28f));
        // Disabling the refresh layout stops pull-to-refresh; the spinner is only driven from
        // code.
        mStroyRefresh.setEnabled(false);
        mStoryListLayout.setLayoutManager(new LinearLayoutManager(mContext));
        mStoryAdapter = new StorySlideAdapter(mStoryListLayout);
        //设置监听
        mStoryBtn.setOnClickListener(v -> {
            // The drawer's event type records how it was opened or closed so the listener can
            // report it: 4 from this button, 5 from dragging while closed, 2 from dragging while
            // open, 0 from the cancel button and 3 from back.
            mDrawerLayout.setEventType(4);
            mDrawerLayout.openDrawer(mStoryLayout);
        });
        // Transparent scrim keeps the content behind the open drawer undimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Scrolling back to the top on close makes the drawer reopen at row 0.
                mStoryListLayout.scrollToPosition(0);
                mStoryBtn.setVisibility(View.VISIBLE);
                mStoryBtnBg.setVisibility(View.VISIBLE);
                if (iDrawerListener != null) {
                    iDrawerListener.onStoryClosed();
                }
                mDrawerLayout.setSliding(false);
                ArrayMap<String,String> params = new ArrayMap<>();
                // Maps the recorded event type to the reported close reason; any type other than 0
                // to 3 reports "other".
                switch (mDrawerLayout.getEventType()){
                    case 1:
                        params.put("story_bar_hide","clickscreen");
                        break;
                    case 0:
                        params.put("story_bar_hide","clickx");
                        break;
                    case 2:
                        params.put("story_bar_hide","slide");
                        break;
                    case 3:
                        params.put("story_bar_hide","back");
                        break;
                    default:
                        params.put("story_bar_hide","other");
                        break;
                }
                StatisticsManager.onPageEventWithParams(getPageId(),"2121",params);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mStoryBtn.setVisibility(View.GONE);
                mStoryBtnBg.setVisibility(View.GONE);
                // Each open reloads the story list, so read and follow states come fresh from the
                // server.
                getStoryData();
                if (iDrawerListener != null) {
                    iDrawerListener.onStoryOpened();
                }
                mDrawerLayout.setSliding(false);
                ArrayMap<String,String> params = new ArrayMap<>();
                switch (mDrawerLayout.getEventType()){
                    case 4:
                        params.put("story_bar_show","click");
                        break;
                    case 5:
                        params.put("story_bar_show","slide");
                        break;
                    default:
                        break;
                }
                StatisticsManager.onPageEventWithParams(getPageId(),"2120",params);
                // Stores that the story drawer has been shown, under the key NoviceBootActivity
                // defines.
                PrefUtils.putBoolean(NoviceBootActivity.KEY_IS_SHOW_STORY,true);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (iDrawerListener != null) {
                    iDrawerListener.onStoryOpened();
                }
                mDrawerLayout.setSliding(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The event type is set only when a drag begins, so a drag overrides the value set
                // by the button, cancel or back for that gesture.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.setEventType(2);
                    } else {
                        mDrawerLayout.setEventType(5);
                    }
                }
            }
        });
        mStoryListLayout.setOnItemClickListener((parent, position, childView) -> {
            // Clicks are ignored while loading, because the lists may be cleared and refilled and
            // positions would not match.
            if (mStroyRefresh.isRefreshing()) {
                return;
            }
            if (position >= 0) {
                ArrayList<StoryItemModel> list = new ArrayList<>();
                StoryItemModel openModel;
                ArrayMap<String,String> params = new ArrayMap<>();
                if (position == 0) {
                    params.put("story_user_type","me");
                    // When the user's own entry has no read state the row acts as a shortcut to
                    // the camera and closes the drawer instead of opening the story viewer.
                    if (mMyStory.readState.state == null) {
                        ARouter.getInstance().build("/camera/camera").navigation(getContext());
                        StatisticsManager.onPageEventWithParams(getPageId(),"2122",params);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        return;
                    }
                    openModel = mMyStory;
                    list.add(mMyStory);
                } else if (position < mFollowStories.size() + 1 && mFollowStories.size() > position - 1) {
                    openModel = mFollowStories.get(position - 1);
                    params.put("story_user_type","follow");
                } else if (position > mFollowStories.size() + 1 && mHotStories.size() > position - mFollowStories.size() - 2) {
                    openModel = mHotStories.get(position - mFollowStories.size() - 2);
                    params.put("story_user_type","hot");
                } else {
                    return;
                }
                // The viewer gets own (only when that row was clicked), followed and hot stories
                // in adapter order, plus the clicked model to start from.
                list.addAll(mFollowStories);
                list.addAll(mHotStories);
                Intent intent = new Intent(getActivity(), StoryListActivity.class);
                intent.putExtra(StoryListActivity.TAG_STORIES_LIST, list);
                intent.putExtra(StoryListActivity.TAG_STORY_AT_INDEX, openModel);
                startActivity(intent);
                StatisticsManager.onPageEventWithParams(getPageId(),"2122",params);
            }

        });
    }

    /**
     * Pulses the story button twice in one 4.5 second run that starts 2 seconds after setup. The
     * path runs from (0,0) to (1,1) with a slower curved middle section, so the middle keyframes
     * play more slowly than the first and last.
     */
    private void shineStoryBtn() {
        Path path = new Path();
        path.lineTo(0.2f, 0.2f);
        path.cubicTo(0.4f, 0.5f, 0.6f, 0.5f, 0.8f, 0.8f);
        path.lineTo(1f, 1f);
        ViewAnimator.animate(new View[]{mStoryBtn})
                .alpha(1f, 1f, 0.3f, 1f, 0.3f, 1f, 1f)
                .scaleX(1, 1.05f, 0.9f, 1.05f, 0.9f, 1.05f, 1f)
                .scaleY(1, 1.05f, 0.9f, 1.05f, 0.9f, 1.05f, 1f)
                .interpolator(PathInterpolatorCompat.create(path))
                .duration(4500)
                .startDelay(2000)
                .start();
    }

    /**
     * Logged out: the button is hidden and the drawer locked shut. Logged in on home: the drawer
     * is enabled and stories are loaded. Logged in on profile: nothing changes, since jumpProfile
     * already locked the drawer.
     */
    private void getStoryState() {
        if (!UserSession.isLoggedIn()) {
            mStoryBtn.setVisibility(View.GONE);
            mStoryBtnBg.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (mCurrentPage == PAGE_HOME) {
            mStoryBtn.setVisibility(View.VISIBLE);
            mStoryBtnBg.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getStoryData();
        }
    }

    /**
     * Picks one of three statistics page ids: two for home depending on isRecommend, one for
     * profile.
     */
    private String getPageId() {
        return isShowHomeFragment() ? isRecommend() ? "30000002" : "30000003" : "10000568";
    }

    @OnClick({R.id.story_cancel})
    public void closeStory() {
        mDrawerLayout.setEventType(0);
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onPageStart() {
        if (mCurrentPage == PAGE_PROFILE) {
            mProfileFragment.onPageStart();
        } else {
            mHomeFragment.onPageStart();
        }
    }

    @Override
    public void onPageEnd() {
        if (mCurrentPage == PAGE_PROFILE) {
            mProfileFragment.onPageEnd();
        } else {
            mHomeFragment.onPageEnd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // A login after startup re-evaluates the story button and drawer, which were hidden and
        // locked while logged out.
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            getStoryState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoryFollowEvent event) {
        //数据刷新
        if (mStoryAdapter == null || mStoryAdapter.getList() == null) {
            return;
        }
        int count = mStoryAdapter.getList().size();
        for (int i = 0; i < count; i++) {
            StoryItemModel model = mStoryAdapter.getItem(i);
            if (model == null) {
                continue;
            }
            if (model.story != null && model.story.owner != null) {
                if (event.uid.equals(model.story.owner.id)) {
                    model.story.owner.following = true;
                    mStoryAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoryReadEvent event) {
        for (int i = 0; i < mFollowStories.size(); i++) {
            if (mFollowStories.get(i).story.storyId.equals(event.mStoryId)) {
                mFollowStories.get(i).readState.state = "1";
                mStoryAdapter.notifyDataSetChanged();
                mStoryListLayout.scrollToPosition(mFollowStories.indexOf(mFollowStories.get(i))+1);
                return;
            }
        }
        for (int i = 0; i < mHotStories.size(); i++) {
            if (mHotStories.get(i).story.storyId.equals(event.mStoryId)) {
                mHotStories.get(i).readState.state = "1";
                mStoryAdapter.notifyDataSetChanged();
                mStoryListLayout.scrollToPosition(mFollowStories.size()+mHotStories.indexOf(mHotStories.get(i))+2);
                return;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewIsCreated) {
            mHomeFragment.onHiddenChanged(!isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    public boolean isShowHomeFragment() {
        return mCurrentPage == PAGE_HOME;
    }

    @Override
    public boolean onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.setEventType(3);
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Optional package-level observer of the drawer; it is called on open, on close and on every
     * slide step.
     */
    StoryDrawerListener iDrawerListener;

    void setOnDrawerListener(StoryDrawerListener listener) {
        iDrawerListener = listener;
    }

    /**
     * Open and closed callbacks for the story drawer; onStoryOpened is also sent during sliding,
     * so it can arrive many times in one gesture.
     */
    interface StoryDrawerListener {
        void onStoryOpened();

        void onStoryClosed();
    }
}
