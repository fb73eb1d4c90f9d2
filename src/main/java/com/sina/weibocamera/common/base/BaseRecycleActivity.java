/*
 * Sets up a list screen in onCreate, after super.onCreate, from the activity_base_recycle layout,
 * and registers this activity as the refresh listener. It asks for a title bar and an error view.
 * checkNetWork lets load methods stop early while offline.
 */
package com.sina.weibocamera.common.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

/**
 * A titled list page: pull-to-refresh around a vertical RecyclerViewEx, with the ErrorView over
 * it. Subclasses load data in onRefresh and onLoadMore.
 */
public abstract class BaseRecycleActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerViewEx mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_recycle);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerViewEx) findViewById(R.id.recycler_view);
        // A linear manager, so BaseRecyclerCommonAdapter sets no grid span lookup here.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only refresh is wired here; the load-more listener must be set on the adapter by
        // subclasses.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    /**
     * False, with a toast, when the device is offline.
     */
    protected boolean checkNetWork() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return false;
        }
        return true;
    }
}
