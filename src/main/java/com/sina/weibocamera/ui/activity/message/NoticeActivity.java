/*
 * Shows the notice list in pages of 20, each following the cursor returned by the previous page.
 * onRefresh and onLoadMore both go through getData, which replaces the list on the first page
 * (cursor -1) and appends on later ones. Loading the first page also zeroes the shared notice
 * count and posts it on the event bus. Tapping a notice opens an action sheet that can follow its
 * link or delete it on the server, after which it is removed locally.
 */
package com.sina.weibocamera.ui.activity.message;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.response.NoticeListResponse;
import com.sina.weibocamera.utils.SchemeUtils;
import com.weibo.balloonfish.R;

import java.util.ArrayList;

/**
 * Notices (likes, comments, follows) from notice/list, 20 a page by cursor. A tapped notice can be
 * opened through its link or deleted with notice/destroy.
 */
public class NoticeActivity extends BaseRecycleActivity {
    private BaseRecyclerCommonAdapter<Message> mAdapter;
    /**
     * Cursor for the next page. It is only overwritten by a non-empty answer, so an empty page
     * keeps the previous value.
     */
    private long mNextCursor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notice);
        mAdapter = new BaseRecyclerCommonAdapter<Message>(mRecyclerView) {
            @Override
            public AdapterItem<Message> createItem(Object type) {
                return new MessageItem(NoticeActivity.this);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((parent, position, itemView) -> {
            // Taps outside the data range are ignored, so getItem is only called for real notices.
            if (position >= 0 && position < mAdapter.getDataSize()) {
                showActions(mAdapter.getItem(position));
            }
        });
        mErrorView.setOnClickListener(view -> onRefresh());
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        // -1 requests the first page, which also makes getData replace the list instead of
        // appending.
        getData(-1L);
    }

    @Override
    public void onLoadMore() {
        getData(mNextCursor);
    }

    private void getData(long cursor) {
        ApiHolder.getService().getNoticeList(cursor, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<NoticeListResponse>(this) {
                    @Override
                    protected void onSuccess(NoticeListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        // Ends the load-more spinner before the list changes, whether or not this
                        // page was a load-more.
                        mAdapter.setLoadMoreComplete();
                        boolean hasItems = response != null && CollectionUtils.isNotEmpty(response.notices);
                        if (hasItems) {
                            mNextCursor = response.nextCursor;
                            // Paging stays on only while the server reports more. An empty answer
                            // always turns paging off, even if it claims more.
                            mAdapter.setLoadMoreEnable(response.hasMore());
                        } else {
                            mAdapter.setLoadMoreEnable(false);
                        }
                        // cursor is the argument captured by this subscriber, so the check tells
                        // whether this answer is for the first page.
                        if (-1L == cursor) {
                            // An empty first page still replaces the list, so a refresh clears
                            // notices that no longer exist.
                            mAdapter.setList(hasItems ? response.notices : new ArrayList<>());
                            // The count is zeroed only when the first page has loaded
                            // successfully, not when refreshing starts.
                            clearNewNumber();
                        } else if (hasItems) {
                            mAdapter.addList(response.notices);
                        }
                        mAdapter.notifyDataSetChanged();
                        updateEmpty();
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // The error view is changed only when nothing is listed. A failed
                        // load-more keeps the shown notices. The state chosen depends on whether
                        // the device is connected.
                        if (mAdapter.isEmpty()) {
                            mErrorView.setState(NetworkUtils.isConnected(NoticeActivity.this) ? 3 : 1);
                        }
                        // The base subscriber's handling and its return value are passed on
                        // unchanged.
                        return super.onError(e);
                    }
                });
    }

    /**
     * Runs after every change to the list, so the empty message and the list never show at the
     * same time.
     */
    private void updateEmpty() {
        if (mAdapter.isEmpty()) {
            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.notice_no_data);
        } else {
            mErrorView.setState(ErrorView.STATE_HIDDEN);
        }
    }

    /**
     * Reading the first page clears the notice count and tells the badges.
     */
    private void clearNewNumber() {
        NoticeNumbers numbers = NoticeManager.instance.getNotices();
        // Changes the shared NoticeNumbers object in place and then posts that same object, so
        // subscribers see the updated count.
        numbers.newInteractionNum = 0;
        EventBusUtils.post(numbers);
    }

    private void showActions(Message message) {
        if (message == null) {
            return;
        }
        boolean hasLink = !TextUtils.isEmpty(message.schema);
        ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        // The open action exists only for notices with a link, so the sheet has one or two items
        // and delete is always last.
        if (hasLink) {
            items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.notice_open)));
        }
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.notice_delete)));
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setItems(items).setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            // With a link, position 0 is open and 1 is delete. Without one, the only item
            // (position 0) is delete.
            if (hasLink && position == 0) {
                // The notice is marked read before its link is followed.
                message.setRead();
                SchemeUtils.handleUri(this, Uri.parse(message.schema));
            } else {
                deleteNotice(message);
            }
        });
        dialog.show();
    }

    /**
     * The notice is removed from the adapter only after the server confirms. A failed request
     * leaves the list unchanged.
     */
    private void deleteNotice(Message message) {
        ApiHolder.getService().destroyNotice(message.mid)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber<ApiResponse>(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.del_succeed);
                        mAdapter.removeItem(message);
                        mAdapter.notifyDataSetChanged();
                        updateEmpty();
                    }
                });
    }

    @Override
    public String getPageId() {
        return "30000216";
    }
}
