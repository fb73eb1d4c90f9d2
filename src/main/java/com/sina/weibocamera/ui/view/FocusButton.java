/*
 * Shows a follow or unfollow label for one user and keeps it matched to follow changes made
 * anywhere in the app. setUser stores the user, and refresh derives the visibility, selected state
 * and text from it. A click either toggles the follow through FeedActions or, when signed out,
 * asks for sign-in first. While attached to a window the view is on the event bus, and onEvent
 * copies the follow flag from a FollowEvent for the same user id and then refreshes.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.utils.FeedActions;
import com.weibo.balloonfish.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Follow / unfollow button for one user in a list row. It is hidden for the signed-in user, asks
 * a signed-out user to sign in first, and follows FollowEvents for its user.
 */
public class FocusButton extends TextView {
    /**
     * Same object the caller passed to setUser, so onEvent's setFollowing changes the caller's
     * User too.
     */
    private User user;

    public FocusButton(Context context) {
        super(context);
        init();
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.views_focus_btn_bg);
        setTextColor(Color.WHITE);
        setTextSize(13);
        setGravity(Gravity.CENTER);
        setMinWidth(DensityUtils.dp2px(64));
        setPadding(DensityUtils.dp2px(12), DensityUtils.dp2px(5), DensityUtils.dp2px(12), DensityUtils.dp2px(5));
        setOnClickListener(v -> onClick());
    }

    public void setUser(User user) {
        this.user = user;
        refresh();
    }

    private void refresh() {
        // Hidden when there is no user, the user has no id to match events against, or the user is
        // the signed-in one.
        if (user == null || TextUtils.isEmpty(user.id) || UserSession.isCurrentUser(user)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Selected state and text both come from isFollowing, so they never disagree.
        setSelected(user.isFollowing());
        setText(user.isFollowing() ? R.string.value_focused : R.string.value_add_focus);
    }

    private void onClick() {
        if (user == null) {
            return;
        }
        if (UserSession.isLoggedIn()) {
            FeedActions.toggleFollow(user);
        } else if (getContext() instanceof Activity) {
            // After sign-in the same onClick runs again, now logged in, and toggles the follow; a
            // non-Activity context does nothing while signed out.
            ConfirmDialog.signInThen((Activity) getContext(), this::onClick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach pairs with the unregister on detach, so only views on screen react
        // to FollowEvents.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusUtils.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * MAIN thread mode lets refresh touch the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // Events with no user or another user's id are ignored; two null ids would match, but
        // refresh then hides the button anyway.
        if (user != null && event.user != null && TextUtils.equals(user.id, event.user.id)) {
            user.setFollowing(event.user.isFollowing());
            refresh();
        }
    }
}
