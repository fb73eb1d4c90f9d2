/*
 * Shows the logged-in user's own profile on the shared user-page base, taking the user from
 * UserSession. The toolbar's left button opens settings and the right one opens messages, and
 * updateMsgNum draws an unread-count badge on that right button. A login event reloads the user,
 * makes the toolbar background and title fully transparent again and refreshes the page. When the
 * base reports an empty video list with error type 3, a guide overlay that can open the camera is
 * shown once.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.ui.activity.message.MessageActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;
import com.weibo.balloonfish.R;

import com.alibaba.android.arouter.launcher.ARouter;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人页fragment
 */
public class ProfileFragment extends BaseUserFragment {

    /**
     * Preference key that records that the guide overlay was already shown.
     */
    private static final String KEY_PROFILE_GUIDE_SHOWED = "KEY_NO_VIDEO_GUIDE";

    public ProfileFragment() {
        mPageId = "10000568";
    }

    @Override
    protected User getUser() {
        // Read from the session on each call, so onEvent gets the newly logged-in user by calling
        // this again.
        return UserSession.getUser();
    }

    @Override
    public void initView(View view) {
        //增加padding
        view.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0,
                getResources().getDimensionPixelSize(R.dimen.main_bottom_height));
        super.initView(view);
        if (mUser != null) {
            mToolbarTitle.setText(mUser.name);
        }
        // The back slot of the shared toolbar is reused here as the settings button.
        mToolbarBack.setImageResource(R.drawable.titlebar_setting);
        mToolbarBack.setOnClickListener(v -> {
            startActivity(new Intent(mContext, SettingsActivity.class));
        });

        mToolbarMore.setImageResource(R.drawable.titlebar_message);
        mToolbarMore.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), MessageActivity.class));
        });
    }

    @Override
    protected void showVideoEmpty(int errorType) {
        super.showVideoEmpty(errorType);
        // The base empty view is always shown; only error type 3 adds the guide.
        if (3 == errorType) {
            showGuide();
        }
    }

    /**
     * 监听登录状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            // The user is re-read after login, and both the toolbar background and title are set
            // fully transparent before onRefresh reloads the page.
            mUser = getUser();
            mToolbarTitle.setText(mUser.name);
            mToolbarBg.setAlpha(0.0F);
            mToolbarTitle.setAlpha(0.0F);
            onRefresh();
        }
    }

    private void showGuide() {
        // The flag is written before the overlay is added, so it is shown at most once even if
        // never tapped. If mContentView is not a ViewGroup, nothing is written and the guide can
        // be tried again next time.
        if (!PreferenceUtils.getBoolean(KEY_PROFILE_GUIDE_SHOWED)) {
            if (mContentView instanceof ViewGroup) {
                PreferenceUtils.putBoolean(KEY_PROFILE_GUIDE_SHOWED, true);
                ViewGroup group = (ViewGroup) mContentView;
                final View inflate = getLayoutInflater().inflate(R.layout.vw_profile_guide, group, false);
                // A tap anywhere on the overlay removes it; a tap on its image first opens the
                // camera route with key_no_select_bar set to true, then removes it.
                inflate.setOnClickListener((v -> {
                    group.removeView(inflate);
                }));
                inflate.findViewById(R.id.profile_guide_image).setOnClickListener((v -> {
                    ARouter.getInstance().build("/camera/camera").withBoolean("key_no_select_bar", true).navigation(getContext());
                    group.removeView(inflate);
                }));

                group.addView(inflate);
            }
        }
    }

    /**
     * Built lazily by updateMsgNum and reused afterwards.
     */
    private Badge mBadge;

    /**
     * The badge is built on first use, only once mContext is set, and reused after that. Calls
     * made while mContext is null do nothing. Counts above zero go to setBadgeNumber(num); zero or
     * less goes to hide(false).
     */
    public void updateMsgNum(int num) {

        if (mBadge == null && mContext != null) {
            // The badge is bound to mToolbarMore, the message button set up in initView, and
            // placed at its top end.
            mBadge = new QBadgeView(mContext)
                    .bindTarget(mToolbarMore)
                    .setBadgeBackgroundColor(0xFFFF5F5F)
                    .setBadgeTextSize(10.0F, true)
                    .setBadgeTextColor(Color.WHITE)
                    .setExactMode(true)
                    .setGravityOffset(5.0F, 5.0F, true)
                    .setBadgeGravity(Gravity.END | Gravity.TOP);
        }

        if (mBadge != null) {
            if (num > 0) {
                mBadge.setBadgeNumber(num);
            } else {
                mBadge.hide(false);
            }
        }
    }
}
