/*
 * Shows another user's profile page on top of the shared user-page base class. It adds a follow
 * button and a toolbar menu for unfollowing, opening the user's Weibo page, and blocking or
 * unblocking. The user comes from the fragment arguments under UserActivity.KEY_USER, and getUser
 * also turns on the status-bar top padding that initView applies. updateHeaderView redraws the
 * title, menu button and follow icon from mUser. The follow, block and unblock actions each check
 * the network and then login before calling the API; on success they change mUser locally, and
 * failures go through the inner Subscriber, which shows a network or server error toast.
 */
package com.sina.weibocamera.ui.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.sina.weibo.sdk.web.WeiboPageUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.config.WeiboConfigHelper;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.weibo.balloonfish.R;

import java.io.Serializable;
import java.util.ArrayList;

/**个人主页fragment
 *
 */
public class GuestFragment extends BaseUserFragment {

    /**
     * Whether the root view gets a top padding equal to the status bar height; set by
     * setPaddingTop, or by getUser when the arguments hold a User.
     */
    private boolean mPaddingTop = false;

    public GuestFragment() {
        mPageId = "30000007";
    }

    /**
     * Only ever adds padding: passing false changes the flag but leaves any padding already on
     * mContentView, and before the view exists only the flag is stored, for initView to read
     * later.
     */
    public void setPaddingTop(boolean paddingTop) {
        mPaddingTop = paddingTop;
        if (mPaddingTop && mContentView != null) {
            mContentView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        }
    }

    @Override
    protected User getUser() {
        // Falls back to an empty User when there are no arguments or the stored value is not a
        // User, so this never returns null.
        User user = new User();
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable(UserActivity.KEY_USER);
            if (serializable instanceof User) {
                user = (User) serializable;
                // A User in the arguments turns on the top padding, which initView applies because
                // getUser runs before it.
                mPaddingTop = true;
            }
        }
        return user;
    }

    @Override
    public void initView(View view) {
        // Padding is set before super.initView; the else branch sets zero on all sides, replacing
        // any padding the layout itself gave the view.
        if (mPaddingTop) {
            view.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        super.initView(view);
        if (mUser != null) {
            mToolbarTitle.setText(mUser.name);
            mToolbarBack.setImageResource(R.drawable.titlebar_back);
            // getActivity can be null if the click arrives after the fragment is detached, hence
            // the check.
            mToolbarBack.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void updateHeaderView() {
        super.updateHeaderView();
        // The title, menu and follow button are only redrawn when there is a user to read from.
        if (mUser != null) {
            updateTitle();
            updateFollowButton();
        }
    }

    /**
     * The icon follows the current following flag. A click handler is attached only when the user
     * has an id, because follow() parses mUser.id as a long; an empty id removes any earlier
     * handler.
     */
    final void updateFollowButton() {
        if (mUser.isFollowing()) {
            mFollow.setImageResource(R.drawable.personal_follow_2);
        } else {
            mFollow.setImageResource(R.drawable.personal_follow);
        }

        if (!TextUtils.isEmpty(mUser.id)) {
            mFollow.setOnClickListener(v -> {
                follow();
            });
        } else {
            mFollow.setOnClickListener(null);
        }
    }

    private void updateTitle() {
        mToolbarTitle.setText(mUser.name);
        // A null session id becomes "" so the equals below cannot throw; a logged-out viewer then
        // never matches a user with a non-empty id.
        String id = UserSession.getUserId();
        if (id == null) {
            id = "";
        }
        // The menu is hidden for a user without an id and for the viewer's own profile, e.g.
        // session id "42" and mUser.id "42" gives GONE.
        if (TextUtils.isEmpty(mUser.id) || id.equals(mUser.id)) {
            mToolbarMore.setVisibility(View.GONE);
            mToolbarMore.setOnClickListener(null);
        } else {
            mToolbarMore.setImageResource(R.drawable.titlebar_more);
            mToolbarMore.setVisibility(View.VISIBLE);
            mToolbarMore.setOnClickListener(v -> {
                if (mUser != null) {
                    showMenu();
                }
            });
        }
    }

    private void showMenu() {
        // Items go in order: an optional unfollow, view on Weibo, then block or unblock. The list
        // has three items when following and two otherwise, so the click handler below matches by
        // title, not position.
        final ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();

        if (mUser.isFollowing()) {
            items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_attention)));
        }

        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.value_profile_check_wb)));

        // blocking equal to "1" marks the user as already blocked, so the last item offers unblock
        // instead of block.
        items.add(new ActionSheetDialog.ActionSheetItem(
                getString("1".equals(mUser.blocking) ? R.string.value_profile_unblock : R.string.value_profile_block)));

        new ActionSheetDialog(mContext)
                .setItems(items)
                .setOnItemClickListener((parent, view, position, id1) -> {
                    // Each title is compared with the same string resources used to build the
                    // list; whatever matches neither of the first two is the block/unblock entry.
                    String item = items.get(position).title;
                    if (item.equals(getString(R.string.cancel_attention))) {
                        // 取消关注
                        follow();
                    } else if (item.equals(getString(R.string.value_profile_check_wb))) {
                        // 微博
                        if (CollectionUtils.isWeiboInstalled(mContext)) {
                            // 进入用户主页
                            try {
                                // With the Weibo app installed, the SDK opens the user's main page
                                // in the app; any exception falls back to the web view with the
                                // user's Weibo URL, the same page used when the app is missing.
                                WeiboPageUtils.getInstance(mContext, WeiboConfigHelper.getConfig(getContext())).startUserMainPage(mUser.id);
                            } catch (Exception e) {
                                //用h5打开微博主页
                                SimpleWebViewActivity.jumpToThis(getActivity(), mUser.getWeiboUrl(), mUser.name);
                            }
                        } else {
                            // 进入网页
                            SimpleWebViewActivity.jumpToThis(getActivity(), mUser.getWeiboUrl(), mUser.name);
                        }
                    } else if ("1".equals(mUser.blocking)) {
                        // Unblocking runs at once; blocking first asks for confirmation in a
                        // non-cancelable dialog.
                        doUnBlockUser(mUser.id);
                    } else {
                        // 黑名单
                        AlertDialogBuilder.with(getActivity())
                                .setMessage(R.string.commit_block, Gravity.CENTER)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancel)
                                .setPositiveButton(R.string.ok, (dialog, which) -> {
                                    dialog.dismiss();
                                    // The id is read from mUser when the button is tapped, not
                                    // when the menu was opened.
                                    doBlockUser(mUser.id);
                                })
                                .create()
                                .show();
                    }
                }).show();
    }

    private void doBlockUser(String id) {
        // The network is checked before login; when not logged in, signInThen re-runs doBlockUser
        // with the same id, so both checks run again after sign-in.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen((Activity) mContext, () -> doBlockUser(id));
        } else {
            ApiHolder.getService().createBlock(id)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<ApiResponse>(this) {
                        @Override
                        protected void onSuccess(ApiResponse data) {
                            // A blocked user is also marked as not followed and the follow icon is
                            // redrawn; the FollowEvent lets other subscribers update their copy of
                            // this user.
                            mUser.blocking = "1";
                            mUser.setFollowing(false);
                            updateFollowButton();

                            EventBusUtils.post(new FollowEvent(mUser));
                            ToastUtils.showToast(CameraApplication.instance.getString(R.string.add_blacklist_success));
                        }
                    });
        }
    }

    private void doUnBlockUser(String id) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen((Activity) mContext, () -> doUnBlockUser(id));
        } else {
            ApiHolder.getService().destroyBlock(id)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<ApiResponse>(this) {
                        @Override
                        protected void onSuccess(ApiResponse data) {
                            // Unblocking only resets the blocking flag and shows a toast; the
                            // follow state and button are left as they are.
                            mUser.blocking = "0";

                            ToastUtils.showToast(CameraApplication.instance.getString(R.string.remove_blakclist_success));
                        }
                    });
        }
    }

    /**
     * Shared result handler for the block, unblock and follow requests, bound to this fragment
     * through ResultSubscriber; onError returns true whichever branch runs.
     */
    abstract class Subscriber<T extends ApiResponse> extends ResultSubscriber<T> {
        public Subscriber(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected boolean onError(ApiException error) {
            // Only when the base class does not handle the error, a toast tells offline (network
            // error) apart from online (server error).
            if (!super.onError(error)) {
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                } else {
                    ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                }
            }
            return true;
        }
    }

    /**
     * Toggles following: the request is chosen from the current flag, and login failure re-runs
     * follow through signInThen after sign-in.
     */
    private void follow() {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen((Activity) mContext, this::follow);
        } else {
            // One subscriber serves both requests; on success it flips the flag as it stands at
            // callback time, e.g. following true becomes false after destroyFriendship succeeds.
            Subscriber<ApiResponse> subscriber =
                    new Subscriber<ApiResponse>(this) {
                        @Override
                        protected void onSuccess(ApiResponse data) {
                            // 更新关注状态
                            if (mUser.isFollowing()) {
                                // 取消关注
                                mUser.setFollowing(false);
                            } else {
                                // 增加关注
                                mUser.setFollowing(true);
                            }

                            updateFollowButton();
                            EventBusUtils.post(new FollowEvent(mUser));
                        }
                    };
            if (mUser.isFollowing()) {
                // mUser.id is parsed as a long; the follow button is only clickable when the id is
                // non-empty, and the unfollow menu item only shows when the id is non-empty.
                ApiHolder.getService().destroyFriendship(Long.parseLong(mUser.id))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(subscriber);
            } else {
                ApiHolder.getService().createFriendship(Long.parseLong(mUser.id))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(subscriber);
                // The statistics event is recorded when the follow request is sent, not when it
                // succeeds, and never for unfollow.
                StatisticsManager.onPageEvent(mPageId, "876");
            }
        }
    }
}
