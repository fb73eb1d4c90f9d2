/*
 * Shows a paged list of topics below a header; tapping a topic puts its name into the result
 * intent and closes the activity. onCreate and onRefresh call getData(-1) to load the first page.
 * onLoadMore calls getData with mNextCursor, which holds the cursor from the last non-empty
 * response. getData replaces the list when its argument is -1 and appends otherwise. Empty results
 * and network errors are mapped onto the error view through updateEmpty.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.response.TopicListResponse;
import com.weibo.balloonfish.R;

@Route(path = "/main/add_topic")
public class AddTopicActivity extends BaseRecycleActivity{

    private BaseRecyclerCommonAdapter<Topic> mAdapter;
    /**
     * Cursor sent by the next load-more. It stays -1 until a non-empty page arrives, so a
     * load-more before that is treated as a first-page request and replaces the list.
     */
    private long mNextCursor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_topic);
        initListView();
        // Tapping the error view retries from the first page, not from the stored cursor.
        mErrorView.setOnClickListener(v -> {
            // 2: loading
            mErrorView.setState(ErrorView.STATE_LOADING);
            getData(-1);
        });
        mErrorView.setState(ErrorView.STATE_LOADING);
        mErrorView.setContentVisible(View.VISIBLE);
        getData(-1);
    }

    @Override
    public String getPageId() {
        return "10000680";
    }

    private void initListView() {
        View headerView = LayoutInflateUtils.inflate(this, R.layout.vw_add_topic_header, mRecyclerView, false);
        // The item type is ignored, so every row is a HotTopicItem.
        mAdapter = new BaseRecyclerCommonAdapter<Topic>(mRecyclerView) {
            @Override
            public AdapterItem<Topic> createItem(Object type) {
                return new HotTopicItem();
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        mAdapter.addHeader(headerView);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnItemClickListener((parent, position, view) -> {
            // Adapter positions count the header, so the header count is subtracted to get a data
            // index. With the one header added above, position 1 maps to topic 0 and a tap on the
            // header gives -1, which the range check rejects.
            int correctP = position - mAdapter.getHeaderCount();
            int dataSize = mAdapter.getDataSize();
            if (correctP >= 0 && correctP < dataSize) {
                Topic topic = mAdapter.getItem(correctP);
                if (topic != null) {
                    Intent intent = new Intent();
                    // The result carries only the topic name, under the key "key_result_name".
                    intent.putExtra("key_result_name", topic.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * page is a cursor rather than a page number: -1 asks for the first page, and any other value
     * is a nextCursor from an earlier response. Each request asks for 20 topics.
     */
    private void getData(long page) {
        ApiHolder.getService().getTopicList(page, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<TopicListResponse>(this) {
                    @Override
                    protected void onSuccess(TopicListResponse data) {
                        mRefreshLayout.setRefreshing(false);
                        // 0: hidden
                        mErrorView.setState(ErrorView.STATE_HIDDEN);
                        // The load-more state is cleared on success and on error, so a later
                        // scroll can start another request.
                        mAdapter.setLoadMoreComplete();
                        if (data != null && CollectionUtils.isNotEmpty(data.topics)) {
                            // The server's hasMore decides whether scrolling to the end keeps
                            // requesting pages.
                            mAdapter.setLoadMoreEnable(data.hasMore());
                            mNextCursor = data.nextCursor;
                            if (-1 == page) {
                                mAdapter.setList(data.topics);
                            } else {
                                mAdapter.addList(data.topics);
                            }
                            updateEmpty(false);
                        } else {
                            // An empty first page clears rows left from earlier loads, then
                            // updateEmpty(false) shows the empty state.
                            if (-1 == page) {
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                updateEmpty(false);
                            } else {
                                // An empty later page stops further load-more requests and keeps
                                // the rows already shown.
                                mAdapter.setLoadMoreEnable(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public boolean onError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // The network-error path is taken only when the device is offline. Other
                        // API errors go through updateEmpty(false), which shows the empty state if
                        // no rows are loaded.
                        updateEmpty(!NetworkUtils.isConnected(AddTopicActivity.this));
                        return super.onError(e);
                    }
                });
    }

    /**
     * A network error always shows a toast. With no rows, the error view is hidden on a network
     * error and shows the empty state otherwise; with rows, it is always hidden.
     */
    private void updateEmpty(boolean showNetError) {
        if (showNetError) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
        }
        if (mAdapter.isEmpty()) {
            if (showNetError) {
                mErrorView.setState(ErrorView.STATE_HIDDEN);
            } else {
                // 3: empty
                mErrorView.setState(ErrorView.STATE_EMPTY);
                mErrorView.setContentVisible(View.VISIBLE);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_HIDDEN);
        }
    }

    @Override
    public void onLoadMore() {
        getData(mNextCursor);
    }

    @Override
    public void onRefresh() {
        getData(-1);
    }


}
