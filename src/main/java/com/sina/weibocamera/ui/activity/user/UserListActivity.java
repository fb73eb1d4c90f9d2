/*
 * Shows one paged list of users, chosen by the type in the launch intent: the followers or
 * followings of a user id, or the users who liked a status id. onCreate reads the extras, builds
 * the adapter, then calls onRefresh, which resets the cursor and loads the first page, while
 * onLoadMore fetches later pages from the same cursor. Each loader requests 40 users, keeps the
 * returned cursor and hasMore flag, replaces or appends rows and switches the error view between
 * empty and hidden. Failures go through showError, which stops the spinner and picks the message
 * by type.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.response.UserListResponse;
import com.weibo.balloonfish.R;

public class UserListActivity extends BaseRecycleActivity {
    /**
     * Extra keys shared by the two launch helpers and dealIntent; the type extra decides which
     * loader runs.
     */
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_UID = "key_uid";
    private static final String KEY_STATUS_ID = "key_status_id";

    /**
     * List kinds stored in mType; they drive the title, page id, loader and empty-message
     * switches, and any other value makes each of those switches do nothing.
     */
    public static final int TYPE_FANS = 0;
    public static final int TYPE_FOLLOWS = 1;
    public static final int TYPE_LIKE = 2;

    private int mType;
    private String mUid;
    /**
     * Paging cursor sent with every request; onRefresh sets it to -1 to ask for the first page,
     * and each successful response overwrites it with its nextCursor so onLoadMore continues from
     * there.
     */
    private long mCursor = -1;
    private BaseRecyclerCommonAdapter<User> mAdapter;
    private String mStatusId;

    /**
     * Opens the follower or following list of a user; the id must be numeric text because the
     * loaders parse it to a long.
     */
    public static void launch(Context context, int type, String userId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_UID, userId);
        context.startActivity(intent);
    }

    /**
     * Opens the liker list of a status; no user id is stored, so this launch only works with the
     * like loader.
     */
    public static void launchLike(Context context, String statusId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LIKE);
        intent.putExtra(KEY_STATUS_ID, statusId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initView and onRefresh, since both switch on mType.
        dealIntent(getIntent());

        needLogin(true);

        initView();

        // Tapping the error view retries the first-page load.
        mErrorView.setOnClickListener(v -> onRefresh());
        mRecyclerView.setKeepScreenOn(false);
        onRefresh();

    }

    @Override
    public String getPageId() {
        // Returns a fixed key per list type, or null for any type outside the three.
        String pageIdKey = null;
        switch (mType) {
            case TYPE_FANS: {
                pageIdKey = "30000209";
                break;
            }
            case TYPE_FOLLOWS: {
                pageIdKey = "30000208";
                break;
            }
            case TYPE_LIKE: {
                pageIdKey = "30000210";
                break;
            }
            default:
                break;
        }
        return pageIdKey;
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing type falls back to the follower list; missing ids stay null.
                mType = bundle.getInt(KEY_TYPE, TYPE_FANS);
                mUid = bundle.getString(KEY_UID);
                mStatusId = bundle.getString(KEY_STATUS_ID);
            }
        }
    }

    private void initView() {

        // Every row uses the same item class, whatever view type is asked for.
        mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {
            @Override
            public AdapterItem<User> createItem(Object type) {
                return new UserItem(UserListActivity.this);
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a response reports further pages through hasMore.
        mAdapter.setLoadMoreEnable(false);


        switch (mType) {
            case TYPE_FANS: {
                setTitle(R.string.value_title_fans);
                break;
            }
            case TYPE_FOLLOWS: {
                setTitle(R.string.value_title_follows);
                break;
            }
            case TYPE_LIKE: {
                setTitle(R.string.like);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With no network and nothing shown yet, only the network error state appears and no
        // request is sent; if rows already exist the request still goes ahead.
        if (!checkNetWork() && mAdapter.getDataSize() == 0) {
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            mErrorView.setState(ErrorView.STATE_NETWORK_ERROR);
            return;
        }
        if (mAdapter.getDataSize() != 0) {
            mErrorView.setState(ErrorView.STATE_HIDDEN);
        }
        mRefreshLayout.setRefreshing(true);
        // Resetting the cursor makes the loader ask for the first page and, with isLoadMore false,
        // replace rather than append the list.
        mCursor = -1;
        switch (mType) {
            case TYPE_FANS: {
                getFollowersList(false);
                break;
            }
            case TYPE_LIKE: {
                getLikeList(false);
                break;
            }
            case TYPE_FOLLOWS: {
                getFriendsList(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        switch (mType) {
            case TYPE_FANS: {
                getFollowersList(true);
                break;
            }
            case TYPE_LIKE: {
                getLikeList(true);
                break;
            }
            case TYPE_FOLLOWS: {
                getFriendsList(true);
                break;
            }
            default:
                break;
        }
    }

    private void getFriendsList(boolean isLoadMore) {
        // Fetches up to 40 followed users of mUid, starting at mCursor.
        ApiHolder.getService().getFriends(IntUtils.parseLong(mUid).longValue(), mCursor, 40)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<UserListResponse>(this) {
                    @Override
                    public void onSuccess(UserListResponse response) {
                        // Without a session both follow flags on every returned user are cleared
                        // before the rows bind.
                        if(!UserSession.isLoggedIn()){
                            if(null != response && response.users != null && response.users.size() > 0) {
                                for(User user:response.users){
                                    user.setFollowingMe(false);
                                    user.setFollowing(false);
                                }
                            }

                        }
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // For example a page answered with nextCursor 40 and hasMore true keeps
                        // load-more on, and the next onLoadMore requests from 40.
                        mCursor = response.nextCursor;
                        mAdapter.setLoadMoreEnable(response.hasMore());
                        if (!isLoadMore) {
                            mAdapter.setList(response.users);
                        } else {
                            mAdapter.addList(response.users);
                        }
                        // Emptiness is checked after merging, so an empty later page does not show
                        // the empty state while earlier rows remain.
                        if (mAdapter.isEmpty()){
                            mErrorView.setState(ErrorView.STATE_EMPTY)
                                    .setMessage(R.string.follows_no_data);
                        } else {
                            mErrorView.setState(ErrorView.STATE_HIDDEN);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException exception) {
                        // showError resets the spinner and load-more state before the base
                        // subscriber handles the exception.
                        showError();
                        return super.onError(exception);
                    }
                });
    }

    private void getFollowersList(boolean isLoadMore) {
        // Same flow as the followings loader but for followers, with an extra badge reset on the
        // first page.
        ApiHolder.getService().getFollowers(IntUtils.parseLong(mUid).longValue(), mCursor, 40)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<UserListResponse>(this) {
                    @Override
                    protected void onSuccess(UserListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (!UserSession.isLoggedIn()) {
                            if (null != response && response.users != null && response.users.size() > 0) {
                                for (User user : response.users) {
                                    user.setFollowingMe(false);
                                    user.setFollowing(false);
                                }
                            }

                        }
                        mCursor = response.nextCursor;
                        mAdapter.setLoadMoreEnable(response.hasMore());
                        if (!isLoadMore) {
                            mAdapter.setList(response.users);
                            // Only on a refresh of the viewer's own followers is the new-fans
                            // count zeroed and the notice numbers posted on the event bus to clear
                            // the badge.
                            if (mUid.equals(UserSession.getUserId())) {
                                // 变更红点
                                NoticeNumbers notice = NoticeManager.instance.getNotices();
                                notice.newFansNum = 0;
                                EventBusUtils.post(notice);
                            }
                        } else {
                            mAdapter.addList(response.users);
                        }
                        if (mAdapter.isEmpty()) {
                            mErrorView.setState(ErrorView.STATE_EMPTY)
                                    .setMessage(R.string.fans_no_data);
                        } else {
                            mErrorView.setState(ErrorView.STATE_HIDDEN);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException exception) {
                        showError();
                        return super.onError(exception);
                    }
                });
    }

    private void getLikeList(boolean isLoadMore) {
        // Uses the status id rather than the user id; the liking users arrive in the likes field
        // of the response instead of users.
        ApiHolder.getService().getLikeList(Long.parseLong(mStatusId), mCursor, 40)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<UserListResponse>(this) {
                    @Override
                    protected void onSuccess(UserListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (!UserSession.isLoggedIn()) {
                            if (null != response && response.likes != null && response.likes.size() > 0) {
                                for (User user : response.likes) {
                                    user.setFollowingMe(false);
                                    user.setFollowing(false);
                                }
                            }

                        }
                        mCursor = response.nextCursor;
                        mAdapter.setLoadMoreEnable(response.hasMore());
                        if (!isLoadMore) {
                            mAdapter.setList(response.likes);
                        } else {
                            mAdapter.addList(response.likes);
                        }
                        if (mAdapter.isEmpty()){
                            mErrorView.setState(ErrorView.STATE_EMPTY)
                                    .setMessage(R.string.like_no_data);
                        } else {
                            mErrorView.setState(ErrorView.STATE_HIDDEN);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException exception) {
                        showError();
                        return super.onError(exception);
                    }
                });
    }

    private void showError() {
        mRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreComplete();
        // Offline, only a toast is shown and the error view keeps its state; online with no rows,
        // the empty message for the current type is shown; otherwise the rows stay visible.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
        } else if (mAdapter.isEmpty()) {
            switch (mType) {
                case TYPE_FANS: {
                    mErrorView.setState(ErrorView.STATE_EMPTY)
                            .setMessage(R.string.fans_no_data);
                    break;
                }
                case TYPE_FOLLOWS: {
                    mErrorView.setState(ErrorView.STATE_EMPTY)
                            .setMessage(R.string.follows_no_data);
                    break;
                }
                case TYPE_LIKE: {
                    mErrorView.setState(ErrorView.STATE_EMPTY)
                            .setMessage(R.string.like_no_data);
                    break;
                }
                default:
                    break;
            }
        } else {
            mErrorView.setState(ErrorView.STATE_HIDDEN);
        }

    }
}
