/*
 * Shows a paged list of music for one type, starting either from a list and cursor handed in
 * through the arguments or from a first request. initView reads the arguments and builds the
 * adapter before any request. getData asks the API for 20 items from mNextCursor, and each
 * non-empty response goes through updateView, which appends rows, moves the cursor, toggles
 * load-more and writes the whole list to a per-type cache. If the first request fails, the cached
 * list is loaded instead; a failed load-more shows a toast.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import java.util.ArrayList;

public class MusicListFragment extends BaseFragment implements OnLoadMoreListener {

    private static final String KEY_MUSICS = "key_musics";
    private static final String KEY_FROM_CAMERA = "key_from_camera";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CURSOR = "key_cursor";
    /**
     * Suffixed with mType so each type keeps its own cached list.
     */
    private static final String CACHE_KEY = "music_list_cache_";

    private BaseRecyclerCommonAdapter<Music> mAdapter;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;

    private String mType;
    private boolean mIsFromCamera;
    /**
     * Holds -1 until a cursor is passed in or received. A value of 0 turns load-more off; any
     * other value is sent as the next request's cursor.
     */
    private int mNextCursor = -1;

    /**
     * One holder reused for every cache write; after each page it points at the adapter's full
     * list, not just the new page.
     */
    private JsonMusicList mSaveCacheMusicList = new JsonMusicList();

    /**
     * With no cursor argument, initView reads -1 and so always requests the first page.
     */
    public static MusicListFragment getInstance(String type, boolean isFromCamera) {
        MusicListFragment musicListFragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putSerializable(KEY_FROM_CAMERA, isFromCamera);
        musicListFragment.setArguments(bundle);
        return musicListFragment;
    }

    /**
     * Hands over rows that are already loaded, together with the cursor for the page after them.
     */
    public static MusicListFragment getInstance(String type, int nextCursor, ArrayList<Music> musics, boolean isFromCamera) {
        MusicListFragment musicListFragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putSerializable(KEY_FROM_CAMERA, isFromCamera);
        bundle.putSerializable(KEY_MUSICS, musics);
        bundle.putInt(KEY_CURSOR, nextCursor);
        musicListFragment.setArguments(bundle);
        return musicListFragment;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_refresh_recycle, container, false);
    }

    @Override
    public void initView(View root) {
        ButterKnife.bind(this, root);

        mRefreshLayout.setEnabled(false);

        Bundle bundle = getArguments();
        mType = bundle.getString(KEY_TYPE);
        mNextCursor = bundle.getInt(KEY_CURSOR, -1);
        mIsFromCamera = bundle.getBoolean(KEY_FROM_CAMERA);
        ArrayList<Music> musics = (ArrayList<Music>) bundle.getSerializable(KEY_MUSICS);

        // The adapter must exist before getData or setLoadMoreEnable below, since both use it.
        initView(musics);

        // Only request when no preloaded list with a valid cursor was passed in
        if (!CollectionUtils.isNotEmpty(musics) || mNextCursor == -1) {
            getData(true);
        } else {
            // Example: 20 preloaded rows with cursor 0 means no further pages, so load-more stays
            // off and no request is made.
            mAdapter.setLoadMoreEnable(mNextCursor != 0);
        }
    }

    private void initView(ArrayList<Music> musics) {
        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {
            @Override
            public AdapterItem<Music> createItem(Object o) {
                return new MusicItem();
            }
        };
        // musics is null when the short getInstance was used; rows then arrive through
        // updateView's addList.
        mAdapter.setList(musics);
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(mContext, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        // The tapped Music and the camera flag go to MusicPlayActivity, then the music id is
        // reported as a statistics event.
        mRecyclerView.setOnItemClickListener((parent, itemPosition, view) -> {
            Music music = mAdapter.getItem(itemPosition);
            Intent intent = new Intent(getContext(), MusicPlayActivity.class);
            intent.putExtra("music", music);
            intent.putExtra("key_is_from_camera", mIsFromCamera);
            startActivity(intent);
            ArrayMap map = new ArrayMap<>();
            map.put("music", music.id);
            StatisticsManager.onPageEventWithParams("10000599", "2013", map);
        });

        // Retrying passes true, so a failed retry falls back to the cache again.
        mErrorView.setOnClickListener(v -> {
            getData(true);
        });
    }

    /**
     * isLoadingCache picks the failure path: true loads the cache, while false ends the load-more
     * and shows a toast, leaving the rows as they are.
     */
    private void getData(boolean isLoadingCache) {
        // The full-page loading state is shown only while no rows exist, so a load-more request
        // keeps the list visible.
        if (mAdapter.isEmpty()) {
            mErrorView.setState(ErrorView.STATE_LOADING);
        }
        CameraKitManager
                .getApi()
                .getMusicList(mType, mNextCursor, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicList musicList) {
                        updateView(musicList);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // On the first load fall back to the cached list
                        if (isLoadingCache) {
                            getCache();
                        } else {
                            mAdapter.setLoadMoreComplete();
                            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                        }
                        // The error is then passed on to the base subscriber, whose result is
                        // returned.
                        return super.onError(e);
                    }
                });
    }

    /**
     * A failed cache read calls updateView(null), which shows the network error state when no rows
     * are shown.
     */
    private void getCache() {
        CacheManager.getInstance().load(CACHE_KEY + mType, new CacheCallback<JsonMusicList>() {
            @Override
            public void onSuccess(JsonMusicList value) {
                updateView(value);
            }

            @Override
            public void onError(Exception exception) {
                updateView(null);
            }
        });
    }

    private void updateView(JsonMusicList musicList) {
        // An empty or missing list leaves the rows, cursor and cache untouched. With no rows it sets
        // state 1; under shown rows it ends the load-more, as a next cursor of 0 does.
        if (musicList == null || musicList.musics == null || musicList.musics.size() <= 0) {
            if (mAdapter.isEmpty()) {
                mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
            } else {
                mAdapter.setLoadMoreComplete();
                mAdapter.setLoadMoreEnable(false);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_HIDDEN);
            // The cursor is taken from the response before load-more is re-enabled, so the next
            // onLoadMore asks for the page after this one.
            mNextCursor = musicList.nextCursor;
            // addList appends, so rows from a preloaded list or from earlier pages stay in front.
            mAdapter.addList(musicList.musics);
            mAdapter.notifyDataSetChanged();
            mAdapter.setLoadMoreComplete();
            mAdapter.setLoadMoreEnable(mNextCursor != 0);
            // The cast relies on getList returning an ArrayList. Because the whole list and the
            // latest cursor are stored, a cache fallback restores every page seen so far.
            mSaveCacheMusicList.musics = (ArrayList<Music>) mAdapter.getList();
            mSaveCacheMusicList.nextCursor = mNextCursor;
            CacheManager.getInstance().put(CACHE_KEY + mType, mSaveCacheMusicList);
        }
    }

    @Override
    public void onLoadMore() {
        // Passing false means a failed page shows a toast instead of loading cached data.
        getData(false);
    }
}
