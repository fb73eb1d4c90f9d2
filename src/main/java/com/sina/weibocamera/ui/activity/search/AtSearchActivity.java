/*
 * Shows the signed-in user's friends as a paged, pull-to-refresh list and returns the picked user
 * to the caller as a name, type and id result. A pick can come from a row tap here or from
 * SearchActivity, which the search bar opens with request code 2. Both paths end with the same
 * three result extras and then finish. All loading goes through getDefaultUsers: onCreate calls
 * onRefresh once, a swipe or an error-view tap refreshes, and reaching the end of the list loads
 * the next page with the cursor kept from the previous response.
 */
package com.sina.weibocamera.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagType;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.response.UserListResponse;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ARouter registers the screen under this path, so other screens can open it by path instead of by
 * class.
 */
@Route(path = "/main/at_friends")
public class AtSearchActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Request code used to launch SearchActivity; onActivityResult forwards only results that
	 * carry it.
	 */
	private static final int REQUEST_TAG_CODE = 2;

	@BindView(R.id.search_bar)
	View mSearchBar;
	@BindView(R.id.recycler_view)
	RecyclerViewEx mRecyclerView;
	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout mRefreshLayout;

	private BaseRecyclerCommonAdapter<User> mAdapter;
	/**
	 * Cursor taken from the last successful response. The value -1 asks for the first page, and a
	 * refresh sends -1 whatever this field holds.
	 */
	private long mCursor = -1;
	private List<User> userList = new ArrayList<>();

	@Override
	protected boolean hasErrorView() {
		return true;
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the user picked in the search screen straight back to the caller
		if (REQUEST_TAG_CODE == requestCode && Activity.RESULT_OK == resultCode && data != null) {
			// A new intent copies only the three result keys, so any other extras SearchActivity
			// set are not passed on.
			Intent intent = new Intent();
			intent.putExtra("key_result_name", data.getStringExtra("key_result_name"));
			intent.putExtra("key_result_type", data.getStringExtra("key_result_type"));
			intent.putExtra("key_result_id", data.getStringExtra("key_result_id"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at);
		// Runs after setContentView so the bound fields point at real views before any listener is
		// attached to them.
		ButterKnife.bind(this);

		setTitle(R.string.title_at_friend);

		mRefreshLayout.setOnRefreshListener(this);
		mSearchBar.setOnClickListener(v -> {
			Intent intent = new Intent(this, com.sina.weibocamera.ui.activity.search.SearchActivity.class);
			// Started for a result, so the pick comes back through onActivityResult with
			// REQUEST_TAG_CODE.
			startActivityForResult(intent, REQUEST_TAG_CODE);
		});

	    // Every row, whatever its view type, is drawn by a SearchUserItem.
	    mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {
            @Override
            public AdapterItem<User> createItem(Object type) {
                return new SearchUserItem();
            }
        };
		mAdapter.setOnLoadMoreListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((view, position, id) -> {
            User user = mAdapter.getItem(position);
            // If getItem gives null, the tap is ignored and the screen stays open.
            if (user != null) {
				Intent intent = new Intent();
				intent.putExtra("key_result_name", user.screenName);
				intent.putExtra("key_result_type", TagType.Kind.user.toString());
				intent.putExtra("key_result_id", user.id);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
        });
        // A tap on the error view shows the loading state and retries from the first page.
        mErrorView.setOnClickListener(v -> {
            mErrorView.setState(ErrorView.STATE_LOADING);
            onRefresh();
        });
        // The first load is a refresh, so it asks for cursor -1 and replaces whatever the adapter
        // holds.
        mErrorView.setState(ErrorView.STATE_LOADING);
        onRefresh();
	}

	@Override
	public void onRefresh() {
		getDefaultUsers(true);
	}

	@Override
	public void onLoadMore() {
		getDefaultUsers(false);
	}

	/**
	 * Loads one page of 30 friends for the session user. With refresh set it starts at cursor -1
	 * and replaces the rows; otherwise it continues from mCursor and appends. Offline, it stops
	 * both indicators and shows the network-error state only when there are no rows yet, so rows
	 * already loaded stay on screen.
	 */
	private void getDefaultUsers(boolean refresh) {

		if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
			ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
			mRefreshLayout.setRefreshing(false);
			mAdapter.setLoadMoreComplete();

			if (mAdapter.isEmpty()) {
				mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
			}
			return;
		}

		if (refresh) {
			// Only a refresh shows the swipe spinner. A load-more relies on the adapter's
			// load-more state, which setLoadMoreComplete clears on every outcome.
			mRefreshLayout.setRefreshing(true);
		}
		// A refresh starts again from the first page
		long cursor = refresh ? -1 : mCursor;
		ApiHolder.getService().getFriends(IntUtils.toLong(UserSession.getUserId()), cursor, 30)
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new HttpResultSubscriber<UserListResponse>(this) {
					@Override
					protected void onSuccess(UserListResponse response) {
						mErrorView.setState(ErrorView.STATE_HIDDEN);
						mRefreshLayout.setRefreshing(false);
						mAdapter.setLoadMoreComplete();
						// Load-more stays on only while the response says more pages exist, so
						// scrolling makes no further requests after the last page.
						mAdapter.setLoadMoreEnable(response.hasMore());
						if (refresh || userList == null) {
						    mAdapter.setList(response.users);
						} else {
                            mAdapter.addList(response.users);
                        }
						// Saved after the rows are applied. If this page returns nextCursor N, the
						// next onLoadMore sends N, while a refresh still sends -1.
						mCursor = response.nextCursor;
					}

					@Override
					protected boolean onError(ApiException exception) {
						mRefreshLayout.setRefreshing(false);
						mAdapter.setLoadMoreComplete();
						// With no rows, the empty state takes the list's place. With rows already
						// shown, only a toast appears, so those rows stay visible.
						if (mAdapter.isEmpty()) {
							mErrorView.setState(ErrorView.STATE_EMPTY);
						} else {
							ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
						}
						// Returns what the base subscriber reports, after the screen state has
						// been updated.
						return super.onError(exception);
					}
				});
	}
}
