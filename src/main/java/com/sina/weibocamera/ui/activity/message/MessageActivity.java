/*
 * Shows push messages in a paged list topped by a header of new-fan and new-notice counts.
 * onRefresh and onLoadMore both go through getData, which requests 20 items at a cursor and either
 * replaces the list (cursor -1) or appends to it, keeping mNextCursor for the next page. Count
 * events from the event bus refresh the header and, when new messages are reported, reload the
 * list. A successful first page resets the message count and reposts it. Tapping a row opens the
 * message's schema through SchemeUtils or, failing that, an ACTION_VIEW intent.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.ViewUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.response.PushListResponse;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.sina.weibocamera.utils.SchemeUtils;
import com.weibo.balloonfish.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseRecycleActivity {
	private BaseRecyclerCommonAdapter<Message> mAdapter;
	/**
	 * Cursor for the next page, taken from the last non-empty response; it stays -1 until then.
	 */
	private long mNextCursor = -1;
	private HeaderViewHolder mHeadHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.message);
		// Registered before the first load, so count events posted while it runs, including the
		// one from clearNewNumber, reach onNoticeNumChanged; unregistered in onDestroy.
		EventBusUtils.register(this);
		initListView();
		mErrorView.setOnClickListener(view -> onRefresh());
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}

	private void initListView() {
		View headerView = ViewUtils.inflate(this, R.layout.vw_message_header, mRecyclerView, false);
		mHeadHolder = new HeaderViewHolder(headerView);
		// The header is filled from the counts NoticeManager already holds, before any network
		// request.
		mHeadHolder.refreshCounts();

		mAdapter = new BaseRecyclerCommonAdapter<Message>(mRecyclerView) {
			@Override
			public AdapterItem<Message> createItem(Object type) {
				return new MessageItem(MessageActivity.this);
			}
		};
		mAdapter.setOnLoadMoreListener(this);
		mAdapter.setLoadMoreEnable(true);
		// The header occupies the adapter positions before the data, which is why the click
		// listener below subtracts getHeaderCount.
		mAdapter.addHeader(headerView);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setOnItemClickListener((parent, position, itemView) -> {
			// Example: with one header, position 0 gives -1 and is ignored, while position 3 maps
			// to data item 2; positions at or past getDataSize are dropped too.
			int pos = position - mAdapter.getHeaderCount();
			if (pos < 0 || pos >= mAdapter.getDataSize()) {
				return;
			}
			Message message = mAdapter.getItem(pos);
			if (message != null) {
				doJumpMessage(message);
			}
		});
	}

	/**
	 * The network toast appears only when isError is true; an empty list then shows the network
	 * error, which a tap retries. Whenever the list has items, the error view is set to state 0.
	 */
	private void updateEmpty(boolean isError) {
		if (isError) {
			ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
		}

		if (mAdapter.isEmpty()) {
			if (isError) {
				mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
			} else {
				mErrorView.setState(ErrorView.STATE_EMPTY);
				mErrorView.setContentVisible(View.VISIBLE);
			}
		} else {
			mErrorView.setState(ErrorView.STATE_HIDDEN);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNoticeNumChanged(NoticeNumbers noticeNumbers) {
		mHeadHolder.refreshCounts();
		// Only a nonzero new-message count reloads; clearNewNumber posts a count of 0, so its own
		// event refreshes the header without starting another load.
		if (noticeNumbers.newMessageNum != 0) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		mRefreshLayout.setRefreshing(true);
		// A refresh always restarts at the first page; both the success and error paths turn the
		// spinner off.
		getData(-1L);
	}

	@Override
	public void onLoadMore() {
		getData(mNextCursor);
	}

	// A cursor of -1 loads the first page and replaces the list.
	private void getData(long cursor) {
		ApiHolder.getService().getPushList(cursor, 20)
			.compose(RxSchedulers.applySchedulers())
			.subscribe(new HttpResultSubscriber<PushListResponse>(this) {
				@Override
				protected void onSuccess(PushListResponse response) {
					mRefreshLayout.setRefreshing(false);
					mErrorView.setState(ErrorView.STATE_HIDDEN);
					mAdapter.setLoadMoreComplete();
					// A null or empty push list counts as no data: on a refresh it clears any old
					// rows and shows the empty state, and on a later page it just turns load-more
					// off.
					if (response != null && CollectionUtils.isNotEmpty(response.push)) {
						// hasMore decides whether another page may be requested; mNextCursor only
						// advances when items arrived.
						mAdapter.setLoadMoreEnable(response.hasMore());
						mNextCursor = response.nextCursor;
						if (-1L == cursor) {
							mAdapter.setList(response.push);
							// Loading the first page counts as reading the new messages, so the
							// stored count is reset.
							clearNewNumber();
						} else {
							mAdapter.addList(response.push);
						}
						updateEmpty(false);
					} else {
						if (-1L == cursor) {
							if (!mAdapter.isEmpty()) {
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
							}
							updateEmpty(false);
						} else {
							mAdapter.setLoadMoreEnable(false);
							mAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public boolean onError(ApiException e) {
					mRefreshLayout.setRefreshing(false);
					mAdapter.setLoadMoreComplete();
					// The network error state appears only when the device is offline; when
					// online, updateEmpty shows the empty or hidden state instead, and the base
					// subscriber still handles the error.
					updateEmpty(!NetworkUtils.isConnected(MessageActivity.this));
					return super.onError(e);
				}
			});
	}

	@Override
	public String getPageId() {
		return "30000012";
	}

	class HeaderViewHolder {
		@BindView(R.id.message_new_fan_num) NewsNumberTextView mNewFansCount;
		@BindView(R.id.message_new_notice_num) NewsNumberTextView mNewNoticeCount;

		HeaderViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		void refreshCounts() {
			// Reads the counts held by NoticeManager; no request is made here.
			NoticeNumbers noticeNumbers = NoticeManager.instance.getNotices();
			mNewFansCount.updateNews(noticeNumbers.newFansNum);
			mNewNoticeCount.updateNews(noticeNumbers.newInteractionNum);
		}

		@OnClick(R.id.message_fan) void onFanClick() {
			UserListActivity.launch(MessageActivity.this, UserListActivity.TYPE_FANS, UserSession.getUserId());
		}

		@OnClick(R.id.message_notice) void onNoticeClick() {
			MessageActivity.this.startActivity(new Intent(MessageActivity.this, NoticeActivity.class));
		}
	}

	private void clearNewNumber() {
		NoticeNumbers noticeNumbers = NoticeManager.instance.getNotices();
		noticeNumbers.newMessageNum = 0;
		// Posting the changed numbers lets subscribers, including this activity's header, update.
		EventBusUtils.post(noticeNumbers);
	}

	private void doJumpMessage(Message message) {
		if (!TextUtils.isEmpty(message.schema)) {
			Uri uri = Uri.parse(message.schema);
			if (uri != null) {
				// A true result means SchemeUtils took the link; otherwise an ACTION_VIEW intent
				// offers it to other apps.
				if (SchemeUtils.handleUri(this, uri)) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app handles the link: the tap does nothing.
				}
			}
		}
	}
}
