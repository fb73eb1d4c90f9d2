/*
 * Shows one topic: a header with a background image and summary, a three-column grid of its
 * videos, and buttons that open the camera with or without one of the topic's stickers. onCreate
 * reads the intent before super, then onRefresh runs request, which loads topic detail plus the
 * first page and replaces mTopic. onLoadMore runs requestMore, which appends using mCursor.
 * mCursor and the grid list are shared with the video list screen: a tapped cell opens it with
 * both, and on return the cursor and a longer list are taken back. Scrolling fades the overlaid
 * title bar in over the header.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ezandroid.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.LifecycleListener;
import com.sina.weibocamera.common.base.LifecycleUtils;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.widget.CommonPopWindow;
import com.sina.weibocamera.utils.AppUtils;
import com.sina.weibocamera.utils.FeedActions;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String KEY_TOPIC = "key_topic";
    public static final String KEY_GO_HOME = "key_go_home";
    /**
     * Page size for both the detail request and the follow-up video requests.
     */
    private static final int PAGE_COUNT = 18;

    /**
     * When goHome is true, finish also starts MainActivity and swipe-back is turned off.
     */
    public static void launch(Context context, Topic topic, boolean goHome) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(KEY_TOPIC, topic);
        intent.putExtra(KEY_GO_HOME, goHome);
        context.startActivity(intent);
    }

    public static void launch(Context context, Topic topic) {
        launch(context, topic, false);
    }

    /**
     * Builds a Topic holding only tid; the name, summary and stickers arrive when request replaces
     * mTopic with the server's copy.
     */
    public static void launch(Context context, int tid, boolean goHome) {
        Topic topic = new Topic();
        topic.tid = tid;
        launch(context, topic, goHome);
    }

    public static void launch(Context context, int tid) {
        launch(context, tid, false);
    }

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.topic_sticker)
    ImageView mStickerButton;
    @BindView(R.id.topic_play)
    ImageView mPlayButton;

    private BaseRecyclerCommonAdapter<Feed> mAdapter;

    /**
     * Used only to delay the network-error feedback in checkNetWork by 200 ms.
     */
    private DelayHandler mHandler = new DelayHandler();
    /**
     * Set when each request starts and passed to the feed filter in loadData.
     */
    private long mTimeStamp;
    private HeaderHolder mHeader;
    /**
     * Holds "-1" until the first response arrives, then the server's nextCursor; loadData treats
     * "0" as no more pages. The video list screen can also overwrite it.
     */
    private String mCursor = String.valueOf(-1);
    private boolean mGoHome = false;

    private Topic mTopic;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return true;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return !mGoHome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras before the base onCreate, so mGoHome, which isSupportSwipeBack reads,
        // is already set at that point.
        parseIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        initView();
        // With no topic in the intent, a toast is shown and the activity closes; it still goes
        // through finish, so goHome is honoured.
        if (mTopic != null) {
            updateView();
            // updateView first shows whatever the intent's Topic holds, then onRefresh fetches the
            // full data.
            onRefresh();
        } else {
            ToastUtils.show(R.string.topic_is_null);
            finish();
        }
    }

    @Override
    public void finish() {
        if (mGoHome) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If the extra is missing or the bundle is null, mTopic stays null, and onCreate
                // handles that case.
                mTopic = (Topic) bundle.getSerializable(KEY_TOPIC);
                mGoHome = bundle.getBoolean(KEY_GO_HOME, false);
            }
        }
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtils.dp2px(96));
        mAdapter = new BaseRecyclerCommonAdapter<Feed>(mRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object o) {
                return new TopicVideoItem();
            }
        };
        mAdapter.setOnLoadMoreListener(this);

        mHeader = new HeaderHolder(this);
        mAdapter.addHeader(mHeader.rootView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(2)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((parent, position, view) -> {
            int correctP = position - mAdapter.getHeaderCount();
            int dataSize = mAdapter.getDataSize();
            // isFastDoubleClick drops rapid repeat taps, so the video list is not launched twice.
            if (correctP >= 0 && correctP < dataSize && !AppUtils.isFastDoubleClick()) {
                // A new listener is registered on each tap. It removes itself after the first
                // result it sees, whatever the request code.
                addLifecycleListener(new LifecycleListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == VideoListActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
                            // Takes back the cursor that the video list reached, so the next
                            // load-more here continues from there.
                            mCursor = data.getStringExtra(VideoListActivity.KEY_CURSOR);
                            @SuppressWarnings("unchecked")
                            ArrayList<Feed> feeds = (ArrayList<Feed>) VideoListActivity.mFeeds;
                            if (mAdapter.getDataSize() < feeds.size()) {
                                mAdapter.setList(feeds);
                            }

                            // Scrolls to the returned position plus one, to step over the single
                            // header row added above.
                            int i = data.getIntExtra(VideoListActivity.KEY_POSITION, mAdapter.getFirstDataPosition());
                            layoutManager.scrollToPosition(i + 1);
                        }
                        removeLifecycleListener(this);
                    }

                    @Override
                    public void onDestroy() {
                        LifecycleUtils.onDestroy(this);
                    }
                });
                // Passes the current list, cursor, tapped data index and topic id to the video
                // list.
                VideoListActivity.launch(this, mAdapter.getList(),
                        mCursor, VideoListActivity.TYPE_TOPIC, correctP, mTopic.tid);
                overridePendingTransition(R.anim.scale_in, 0);

            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While the header image is visible, alpha equals the scroll distance divided by
                // (header height minus title bar height), capped at 1. For example, a 600 px
                // header and a 150 px bar give a limit of 450, so a 225 px scroll sets 0.5.
                // Without the image, the bar stays opaque.
                if (mHeader.background.getVisibility() == View.VISIBLE) {
                    int scrollYDistance = mRecyclerView.getScrollYDistance();
                    if (scrollYDistance <= 0) {
                        setTitleBarAlpha(0);
                    } else {
                        int scrollLimit = mHeader.rootView.getHeight() - getTitleBarHeight();
                        float progress = (float) Math.min(scrollYDistance, scrollLimit) / (float) scrollLimit;
                        setTitleBarAlpha(progress);
                    }
                } else {
                    setTitleBarAlpha(1);
                }

            }
        });
        mStickerButton.setOnClickListener(v -> {
            // Does nothing unless the topic has stickers; updateView shows this button only when
            // there are more than one.
            if (mTopic != null && CollectionUtils.isNotEmpty(mTopic.stickers)) {
                showEffectPop();
            }
        });
        mPlayButton.setOnClickListener(v -> {
            // Passing null lets goCameraPage fall back to the topic's first sticker.
            goCameraPage(null);
            Map<String, String> ext = new HashMap<>();
            ext.put("join_topic", "button");
            StatisticsManager.onPageEventWithParams("30000207", "2252", ext);
        });
        mEmptyView.setOnClickListener(v -> {
            // Retries only when online; when offline, checkNetWork has already scheduled the error
            // toast.
            if (checkNetWork()) {
                // 2: loading
                mEmptyView.setState(ErrorView.STATE_LOADING);
                request();
            }
        });
    }

    /**
     * Applies mTopic to the title, header and buttons. It runs once in onCreate and again after
     * each successful detail request.
     */
    private void updateView() {
        if (mTopic != null) {
            setTitle(mTopic.name, R.drawable.icon_topic);
            mHeader.text.setText(mTopic.summary);
            // A single sticker does not show the picker button, though the play button still uses
            // that sticker as its default.
            if (mTopic.stickers != null && mTopic.stickers.size() > 1) {
                mStickerButton.setVisibility(View.VISIBLE);
            } else {
                mStickerButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mTopic.name)) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
            // The summary decides whether the header is visible. With a summary the bar starts
            // transparent; without one it is opaque, matching the scroll listener's else branch.
            if (!TextUtils.isEmpty(mTopic.summary)) {
                mHeader.background.setVisibility(View.VISIBLE);
                mHeader.text.setVisibility(View.VISIBLE);
                setTitleBarAlpha(0);
            } else {
                mHeader.background.setVisibility(View.GONE);
                mHeader.text.setVisibility(View.GONE);
                setTitleBarAlpha(1);
            }
        }
    }

    /**
     * Returns the connection state. When offline, it schedules onNetworkBreak after 200 ms to show
     * a toast and stop the refresh and load-more indicators, and callers skip their request.
     */
    private boolean checkNetWork() {
        boolean netConnected = NetworkUtils.isConnected(this);
        if (!netConnected) {
            mHandler.postDelayed(this::onNetworkBreak, 200);
        }
        return netConnected;
    }

    private void onNetworkBreak() {
        ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
        mRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreComplete();
    }

    private CommonPopWindow mPopWindow;

    /**
     * The popup is built on first use and reused afterwards, so the sticker list it shows is the
     * one set when it was first built.
     */
    private void showEffectPop() {
        int footerHeight = DensityUtils.dp2px(this, 72);
        if (mPopWindow == null) {

            final RecyclerViewEx recyclerView = new RecyclerViewEx(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);
            recyclerView.setHasFixedSize(true);
            final int padding = DensityUtils.dp2px(this, 12);
            // The left padding and the item decoration use the same 12 dp; with clipToPadding off,
            // items can scroll into the padding.
            recyclerView.setPadding(padding, 0, 0, 0);
            recyclerView.addItemDecoration(new ListItemDecoration(padding));

            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setBackgroundResource(R.color.black_alpha_60);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
            container.addView(recyclerView);

            final BaseRecyclerCommonAdapter<JsonEffect> adapter = new BaseRecyclerCommonAdapter<JsonEffect>(recyclerView, false) {

                @Override
                public AdapterItem<JsonEffect> createItem(Object o) {
                    return new TopicEffectItem();
                }
            };

            recyclerView.setAdapter(adapter);
            recyclerView.setOnItemClickListener((parent, position, view) -> {
                JsonEffect material = adapter.getItem(position);
                if (material != null) {
                    // A sticker tap closes the popup and opens the camera with that sticker, then
                    // records a "sticker" join event.
                    adapter.notifyItemChanged(position);
                    mPopWindow.dismiss();
                    goCameraPage(material);
                    Map<String, String> ext = new HashMap<>();
                    ext.put("join_topic", "sticker");
                    StatisticsManager.onPageEventWithParams("30000207", "2252", ext);
                }
            });

            adapter.setList(mTopic.stickers);

            mPopWindow = new CommonPopWindow.Builder(this)
                    .setView(container)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight)
                    .setFocusable(false)
                    .setOutsideTouchable(true)
                    .create();
        }
        int height = ScreenUtils.getScreenHeight(this) + DensityUtils.dp2px(this, 80);
        mPopWindow.showAtLocation(mRefreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
    }

    /**
     * lookId is the chosen effect's id, or else the first sticker's id, or else empty. For
     * example, with a null effect and a first sticker of id 5, lookId is "5". The camera route
     * receives the topic name and a scheme URI built from lookId.
     */
    private void goCameraPage(JsonEffect effect) {
        if (mTopic != null) {
            String lookId = "";
            if (effect != null) {
                lookId = "" + effect.id;
            }
            if (TextUtils.isEmpty(lookId) && CollectionUtils.isNotEmpty(mTopic.stickers)) {
                JsonEffect firstSticker = mTopic.stickers.get(0);
                if (firstSticker != null) {
                    lookId = "" + firstSticker.id;
                }
            }
            ARouter.getInstance()
                    .build("/camera/camera")
                    .withString("key_topic_name", mTopic.name)
                    .withString("key_uri", SchemeUtil.buildUri(null, lookId))
                    .navigation(this);
        }
    }

    @Override
    public void onRefresh() {
        if (checkNetWork()) {
            mRefreshLayout.setRefreshing(true);
            request();
        } else {
            // Offline with no videos and no visible summary, the grid is hidden behind the
            // network-error view; with content present, only the delayed toast appears.
            if (mAdapter.isEmpty() && mHeader.text.getVisibility() != View.VISIBLE) {
                // 1: network error
                mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (checkNetWork()) {
            requestMore();
        }
    }

    /**
     * Fetches topic detail together with the first page of videos, replacing mTopic and the grid
     * contents.
     */
    private void request() {
        mTimeStamp = System.currentTimeMillis();
        ApiHolder.getService().getTopicDetail(mTopic.tid, PAGE_COUNT).compose(RxSchedulers.applySchedulers()).subscribe(new HttpResultSubscriber<TopicResponse>(this) {
            @Override
            protected void onSuccess(TopicResponse data) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                if (data != null) {
                    mTopic = data.topic;
                    updateView();
                    loadData(data, false);

                }
                // The header summary counts as content, so the empty state appears only when there
                // are no videos and no summary text.
                if (mAdapter.isEmpty() && mHeader.text.getVisibility() != View.VISIBLE) {
                    // 3: empty
                    mEmptyView.setState(ErrorView.STATE_EMPTY);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    // 0: hidden
                    mEmptyView.setState(ErrorView.STATE_HIDDEN);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected boolean onError(ApiException e) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                if (mAdapter.isEmpty() && mHeader.text.getVisibility() != View.VISIBLE) {
                    mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
                    mRecyclerView.setVisibility(View.GONE);
                }
                return super.onError(e);
            }
        });
    }

    /**
     * Requests the next page from mCursor. Errors only clear the load-more state and leave the
     * grid unchanged.
     */
    private void requestMore() {
        mTimeStamp = System.currentTimeMillis();
        ApiHolder.getService().getTopicVideos(mTopic.tid, mCursor, PAGE_COUNT).compose(RxSchedulers.applySchedulers()).subscribe(new HttpResultSubscriber<TopicResponse>(this) {
            @Override
            protected void onSuccess(TopicResponse data) {
                mAdapter.setLoadMoreComplete();
                if (data != null) {
                    loadData(data, true);
                }
            }

            @Override
            protected boolean onError(ApiException e) {
                mAdapter.setLoadMoreComplete();
                return super.onError(e);
            }
        });
    }

    /**
     * The cursor is always taken from the response, and a nextCursor of "0" turns load-more off.
     * Videos are filtered against mTimeStamp before they are inserted. An empty statuses list
     * leaves the grid as it was, even on a refresh.
     */
    private void loadData(TopicResponse response, boolean append) {
        mCursor = response.nextCursor;
        mAdapter.setLoadMoreEnable(!"0".equals(response.nextCursor));
        if (CollectionUtils.isNotEmpty(response.statuses)) {
            FeedActions.filterFeedsWithoutExclusion(response.statuses, mTimeStamp);
            if (append) {
                mAdapter.addList(response.statuses);
            } else {
                mAdapter.setList(response.statuses);
            }
        }
    }

    /**
     * Inflates the topic header, binds its two views and loads the bundled header background
     * drawable into the image through ImageLoader2's drawable scheme.
     */
    class HeaderHolder {
        @BindView(R.id.topic_background)
        ImageView background;
        @BindView(R.id.topic_text)
        TextView text;
        View rootView;

        HeaderHolder(Context context) {
            rootView = LayoutInflateUtils.inflate(context, R.layout.vw_topic_header);

            ButterKnife.bind(this, rootView);
            ImageLoader2.load(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.topic_header_bg))).into(background);
        }
    }
}
