/*
 * Lets the user type a name, search users page by page, and return the tapped user as a name, type
 * and id result. Typing only resets the screen and shows a prompt row. A request starts from
 * doSearch (prompt tap, Enter key, empty-view tap), from a swipe refresh, or from scrolling for
 * the next page. The paging state is shared across these: mSearchContent holds the query, mCursor
 * the next-page cursor, and mCurrentSearchUsersList the last non-empty response, which must exist
 * before onLoadMore fetches anything.
 */
package com.sina.weibocamera.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.ui.view.tagview.TagType;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.KeyboardUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.SearchUsers;
import com.weibo.balloonfish.R;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.search_edit_text)
    EditText mSearchEditText;
    @BindView(R.id.cancel_text)
    TextView mCancelText;
    @BindView(R.id.item_search_topic)
    TextView mTopicContent;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.x)
    ImageView mClearText;

    /**
     * Trimmed text from the field. It is updated on every edit and again in doSearch, and both
     * onRefresh and onLoadMore reuse it.
     */
    private String mSearchContent;
    /**
     * Last response that contained at least one user. onLoadMore does nothing until one has
     * arrived.
     */
    private SearchUsers mCurrentSearchUsersList;
    /**
     * Next-page cursor, taken from next_cursor of the last non-empty response; -1 means the first
     * page.
     */
    private long mCursor = -1;


    private BaseRecyclerCommonAdapter<User> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        mSearchEditText.addTextChangedListener(mWatcher);
        mSearchEditText.setOnKeyListener(this);
        mCancelText.setOnClickListener(this);
        mTopicContent.setOnClickListener(this);
        mClearText.setOnClickListener(this);

        mSearchEditText.setHint(R.string.value_input_search_people_hint);

        mRefreshLayout.setOnRefreshListener(this);

        mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {
            @Override
            public AdapterItem<User> createItem(Object type) {
                return new SearchUserItem();
            }
        };
        // Load-more starts off and is switched on only by a response that has a next page.
        mAdapter.setLoadMoreEnable(false);
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        // The list stays hidden until a search returns users.
        mRecyclerView.setVisibility(View.GONE);

        // Sends the same three result extras that AtSearchActivity forwards to its own caller when
        // it started this screen.
        mRecyclerView.setOnItemClickListener((view, position, id) -> {
            User user = mAdapter.getItem(position);
            if (user != null) {
                Intent intent = new Intent();
                intent.putExtra("key_result_name", user.screenName);
                intent.putExtra("key_result_type", TagType.Kind.user.toString());
                intent.putExtra("key_result_id", user.id);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // A tap on the empty or error view retries with the text the field holds at that moment.
        mEmptyView.setOnClickListener(v-> doSearch());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_search_topic:
                doSearch();
                break;
            case R.id.cancel_text:
                finish();
                break;
            case R.id.x:
                // Clearing the text also fires afterTextChanged, which empties the adapter and
                // hides the prompt row and the clear control.
                mSearchEditText.setText("");
                mSearchEditText.requestFocus();
                mRecyclerView.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(mSearchEditText);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new search from the field text. It always clears the rows and hides the prompt row
     * first, so an empty query leaves a blank screen with a toast and no stale results. For
     * example, a field holding only spaces trims to empty and sends no request.
     */
    void doSearch() {
        KeyboardUtils.hideKeyboard(this);
        mSearchContent = mSearchEditText.getText().toString().trim();
        mAdapter.setLoadMoreEnable(false);
        mAdapter.clear();
        mTopicContent.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mSearchContent)) {
            ToastUtils.showToast(R.string.value_input_search_empty);
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreEnable(false);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // The empty view is hidden before the request, so an earlier no-results message is not
            // shown while the new search loads.
            mEmptyView.setState(ErrorView.STATE_HIDDEN);
            doSearchUser(mSearchContent, true);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter is handled, so one key press searches once instead of
        // twice.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.search_edit_text:
                    mAdapter.setLoadMoreEnable(false);
                    doSearch();
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the key unconsumed, so the EditText still handles it too.
        return false;
    }


    /**
     * The request uses the text passed in.
     * Offline, the indicators stop and the rows and cursor are left as they were.
     */
    private void doSearchUser(String content, boolean refresh) {
        // Offline, this path only shows a toast and never changes the empty view. The error path
        // below instead sets a network message when the list is empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }

        // A refresh starts again from the first page
        long cursor = mCursor;
        if (refresh) {
            mRefreshLayout.setRefreshing(true);
            cursor = -1;
        }
        // The page size here is 20. The cursor is -1 on a refresh and mCursor otherwise.
        ApiHolder.getService().searchUsers(content, cursor, 20)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<SearchUsers>(this) {
                    @Override
                    protected void onSuccess(SearchUsers searchUsersResponse) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();

                        // A null response, or one with no users, counts as no result. On a refresh
                        // the adapter is also emptied so old rows disappear; an empty load-more
                        // keeps them. In this case mCursor and mCurrentSearchUsersList are not
                        // changed.
                        if (searchUsersResponse == null || searchUsersResponse.getUsers().size() <= 0) {
                            if (refresh) {
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }

                            mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                            return;
                        }

                        // The list becomes visible only when a page with users arrives.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mCurrentSearchUsersList = searchUsersResponse;

                        if (refresh) {
                            mAdapter.setList(searchUsersResponse.getUsers());
                        } else {
                            mAdapter.addList(searchUsersResponse.getUsers());
                        }
                        // Load-more follows haveNextPage of this response, so after the last page
                        // scrolling stops calling onLoadMore.
                        mAdapter.setLoadMoreEnable(mCurrentSearchUsersList.haveNextPage());
                        mCursor = searchUsersResponse.next_cursor;
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // super.onError runs first. Its result is returned at the end, after the
                        // indicators and the empty view have been set.
                        boolean handled = super.onError(e);
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();

                        // The outcome depends on current connectivity and on whether rows exist.
                        // No rows while offline shows the network message, and no rows while
                        // online shows the no-results message. Rows while online hide the empty
                        // view, and rows while offline leave it as it is.
                        if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                            if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.network_error);
                            }
                        } else {
                            if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                            } else {
                                mEmptyView.setState(ErrorView.STATE_HIDDEN);
                            }
                        }

                        return handled;
                    }
                });
    }


    /**
     * Every edit discards the current results and turns load-more off, so no results stay on
     * screen for text other than the query that produced them. A new search waits for an explicit
     * action.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mSearchContent = mSearchEditText.getText().toString().trim();
            mEmptyView.setVisibility(View.GONE);
            mAdapter.clear();
            mAdapter.setLoadMoreEnable(false);
            mAdapter.setLoadMoreVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(mSearchContent)) {
                mClearText.setVisibility(View.VISIBLE);
                mTopicContent.setVisibility(View.VISIBLE);
                // The prompt row shows the trimmed text in the format string, and tapping it runs
                // doSearch on the same text.
                mTopicContent.setText(String.format(getResources().getString(R.string.format_search_item_tips_search_people), mSearchContent));
            } else {
                mClearText.setVisibility(View.GONE);
                mTopicContent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A swipe with no query only shows a toast and stops the spinner. Otherwise the current
     * trimmed field text is searched again from cursor -1.
     */
    @Override
    public void onRefresh() {
        mTopicContent.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mSearchContent)) {
            ToastUtils.showToast(R.string.value_input_search_empty);
            mRefreshLayout.setRefreshing(false);
            return;
        }
        doSearchUser(mSearchContent, true);
    }

    @Override
    public void onLoadMore() {
        // Before any non-empty response there is no page to continue from, so nothing is
        // requested.
        if (mCurrentSearchUsersList != null) {
            doSearchUser(mSearchContent, false);
        }
    }
}
