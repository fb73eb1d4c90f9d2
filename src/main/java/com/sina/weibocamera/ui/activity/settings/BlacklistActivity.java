/*
 * Lists the blocked users page by page using a cursor: refresh fetches the first page of 20 and
 * replaces the list, while loadMore fetches the page after the stored cursor and appends it. Both
 * requests go through the shared scheduler transform and a result subscriber tied to this
 * activity, and both stop the pull-to-refresh spinner and reset the load-more footer when they
 * finish. The error view serves as the loading, empty and offline indicator and as a retry button.
 * Each row is a BlacklistItem, which handles blocking and unblocking on its own.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Black;
import com.sina.weibocamera.model.response.UserBlackList;
import com.weibo.balloonfish.R;

public class BlacklistActivity extends BaseRecycleActivity {

    private BaseRecyclerCommonAdapter<Black> mAdapter;
    /**
     * Cursor for the next page: -1 until the first page arrives, then the value returned in
     * nextCursor, where 0 means there are no more pages.
     */
    private long mSinceId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.blacklist));
        mAdapter = new BaseRecyclerCommonAdapter<Black>(mRecyclerView) {
            @Override
            public AdapterItem<Black> createItem(Object type) {
                return new BlacklistItem(BlacklistActivity.this);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a refresh succeeds, so paging starts only after mSinceId holds
        // a cursor from the server.
        mAdapter.setLoadMoreEnable(false);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping the error view retries the first-page load when checkNetWork passes, and
        // otherwise does nothing.
        mErrorView.setMessage(R.string.black_no_data).setOnClickListener(v -> {
            if (checkNetWork()) {
                mErrorView.setState(ErrorView.STATE_LOADING);
                refresh();
            }
        });
        if (checkNetWork()) {
            mErrorView.setState(ErrorView.STATE_LOADING);
            refresh();
        } else {
            mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
        }
    }

    @Override
    public String getPageId() {
        return "30000213";
    }

    @Override
    public void onRefresh() {
        if (checkNetWork())
            refresh();
    }

    @Override
    public void onLoadMore() {
        if (checkNetWork()) {
            loadMore();
        }
    }

    private void refresh() {
        // Cursor -1 asks for the first page and the stored cursor is ignored, so every refresh
        // restarts paging.
        ApiHolder.getService().getBlockList(-1, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<UserBlackList>(this) {
                    @Override
                    protected void onSuccess(UserBlackList black) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        mAdapter.setLoadMoreEnable(true);
                        mErrorView.setState(ErrorView.STATE_HIDDEN);
                        if (CollectionUtils.isNotEmpty(black.users)) {
                            mAdapter.setList(black.users);
                            // Example: if nextCursor is 40, load-more stays on and the next
                            // loadMore asks from 40; if nextCursor is 0, load-more is turned off.
                            mAdapter.setLoadMoreEnable(black.nextCursor != 0);
                            mSinceId = black.nextCursor;
                        } else if (black.totalNumber <= 0) {
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                            mAdapter.clear();
                        } else {
                            if (mAdapter.isEmpty()) {
                                mErrorView.setState(ErrorView.STATE_EMPTY);
                            }
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        mErrorView.setState(ErrorView.STATE_HIDDEN);
                        // With nothing on screen, the offline view takes over; with rows already
                        // shown, they stay and the failure is reported by the base handler or else
                        // by a toast.
                        if (mAdapter.isEmpty()) {
                            mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
                        } else if (!super.onError(e)) {
                            ToastUtils.show(R.string.refresh_failed);
                        }
                        // Returning true reports the error as handled here.
                        return true;
                    }
                });
    }

    private void loadMore() {
        ApiHolder.getService().getBlockList(mSinceId, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<UserBlackList>(this) {
                    @Override
                    protected void onSuccess(UserBlackList black) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // An empty page changes nothing: the cursor and the load-more state stay
                        // as they were.
                        if (CollectionUtils.isNotEmpty(black.users)) {
                            mSinceId = black.nextCursor;
                            mAdapter.setLoadMoreEnable(black.nextCursor != 0);
                            mAdapter.addList(black.users);
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (!super.onError(e)) {
                            ToastUtils.show(R.string.load_failed);
                        }
                        return true;
                    }
                });
    }
}
