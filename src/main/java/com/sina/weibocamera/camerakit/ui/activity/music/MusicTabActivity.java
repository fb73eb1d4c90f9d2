/*
 * Shows music tags as swipeable tabs, each page a MusicListFragment for one tag, with a search bar
 * that opens SearchMusicActivity. On create it asks the API for the tag list. A reply that
 * contains music is shown and written to CacheManager, while an empty music list or an error falls
 * back to the cached copy, and a failed cache load ends in the network-error view. Tapping the
 * error view reruns the same load. The camera flag read from the intent is passed on to the search
 * screen and to every fragment, and a CutMusicInfoEvent on the event bus closes the screen.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.StringUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐标签列表页面
 */
public class MusicTabActivity extends BaseActivity {

    /**
     * Cache key under which the last tag list that had music is stored by initTabData and read
     * back by getCache.
     */
    private static final String CACHE_TAG_LIST = "cache_tag_list";
    /**
     * Intent extra shared with SearchMusicActivity; it is read here in onCreate and forwarded
     * unchanged to search and to each tab fragment.
     */
    public static final String KEY_IS_FROM_CAMERA = "key_is_from_camera";
    private boolean mIsFromCamera;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.search_bar)
    RelativeLayout searchBar;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;

    /**
     * Replaced on every successful refreshTabData and null until the first list with tags arrives.
     */
    private MyPagerAdapter myPagerAdapter;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_tab);
        ButterKnife.bind(this);
        setTitle(R.string.camera_music);
        setFullscreenSwipeBackEnable(false);

        // Defaults to false when the extra is absent.
        mIsFromCamera = getIntent().getBooleanExtra(KEY_IS_FROM_CAMERA, false);

        initView();
        initTabData();
        // Stays registered for the whole life of the activity so a CutMusicInfoEvent can close it;
        // onDestroy unregisters to match.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void initView() {
        // Setting the tab strip's minimum width to the screen width keeps it at least as wide as
        // the display even when there are few tabs.
        int width = getResources().getDisplayMetrics().widthPixels;
        tabLayout.setMinimumWidth(width);

        searchBar.setOnClickListener(v -> {
            Intent intent = new Intent(MusicTabActivity.this, SearchMusicActivity.class);
            intent.putExtra(KEY_IS_FROM_CAMERA, mIsFromCamera);
            startActivity(intent);
        });

        // Tapping the error view retries the full network-then-cache load.
        mEmptyView.setOnClickListener(v -> initTabData());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The current tab's name goes through StringUtils.split, and the pieces are joined
                // back with no separator and lowercased for the statistics event; if nothing is
                // left, no event is sent.
                Vector<String> vector = StringUtils.split(myPagerAdapter.getPageTitle(position).toString());
                StringBuilder sb = new StringBuilder();
                for (String s : vector) {
                    sb.append(s);
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    Map<String, String> param = new HashMap<>();
                    param.put("type", sb.toString().toLowerCase());
                    StatisticsManager.onPageEventWithParams("10000599", "2012", param);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabData() {

        mEmptyView.setState(ErrorView.STATE_LOADING);

        CameraKitManager.getApi().getMusicTagList(20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<JsonMusicTagList>(this) {

                    @Override
                    protected void onSuccess(JsonMusicTagList object) {
                        // Success is judged by the music list, not the tags: a reply with tags but
                        // no music is ignored and the cached list is shown instead. Only replies
                        // with music overwrite the cache.
                        if (CollectionUtils.isNotEmpty(object.musics)) {
                            refreshTabData(object);
                            CacheManager.getInstance().put(CACHE_TAG_LIST, object);
                        } else {
                            getCache();
                        }
                    }

                    @Override
                    protected boolean onError(ApiException exception) {
                        // The cache fallback runs first, then the base class's error handling
                        // still runs and its result is returned.
                        getCache();
                        return super.onError(exception);
                    }
                });
    }

    private void getCache() {
        CacheManager.getInstance().load(CACHE_TAG_LIST, new CacheCallback<JsonMusicTagList>() {
            @Override
            public void onSuccess(JsonMusicTagList result) {
                refreshTabData(result);
            }

            @Override
            public void onError(Exception e) {
                // A cache miss or read failure reaches refreshTabData as null, which shows the
                // network-error view.
                refreshTabData(null);
            }
        });
    }


    private void refreshTabData(JsonMusicTagList jsonMusicTagList) {
        // At least one tag is required. Null input, null tags or an empty tag list leave the pager
        // as it is and show the network-error state.
        if (jsonMusicTagList == null || jsonMusicTagList.tags == null
                || jsonMusicTagList.tags.size() <= 0) {
            mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
            return;
        }
        // Each refresh builds a new adapter rather than changing the old one's data.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        myPagerAdapter.setData(jsonMusicTagList);
        pager.setAdapter(myPagerAdapter);
        // This must follow setAdapter, because the tabs are built from the adapter's count and
        // page titles.
        tabLayout.setupWithViewPager(pager);
        mEmptyView.setState(ErrorView.STATE_HIDDEN);
    }

    /**
     * Pages one MusicListFragment per tag, in tag order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private JsonMusicTagList list;

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(JsonMusicTagList list) {
            this.list = list;
            if (list != null && list.tags != null) {
                // Using the tag count as the offscreen limit keeps every page alive once created;
                // with 6 tags, pages 0 to 5 are all retained, so switching tabs does not rebuild
                // them.
                pager.setOffscreenPageLimit(list.tags.size());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first tab is handed the music list and next cursor from the tag-list reply.
            // The other tabs get just their tag id and the camera flag.
            if (position == 0) {
                return MusicListFragment.getInstance(list.tags.get(position).id, list.nextCursor, list.musics, mIsFromCamera);
            }
             else {
                return MusicListFragment.getInstance(list.tags.get(position).id, mIsFromCamera);
            }
        }

        @Override
        public int getCount() {
            // There are zero pages until setData has supplied a list with tags.
            return list != null && list.tags != null ? list.tags.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list != null && list.tags != null ? list.tags.get(position).name : super.getPageTitle(position);
        }
    }

    /**
     * Delivered on the main thread so finish() runs on the UI thread; SearchMusicActivity closes
     * on the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }

    @Override
    public String getPageId() {
        // This is the same page id that the tab-switch statistics event uses.
        return "10000599";
    }

}
