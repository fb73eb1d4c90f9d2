package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

/**
 * A user's round avatar with a V badge for verified users. A tap opens the user's profile; hosts
 * that want another action replace the click listener.
 */
public class UserHeadRoundedImageView extends RoundedImageView {
    private User user;
    private boolean showVip = true;
    private Drawable vipBadge;

    public UserHeadRoundedImageView(Context context) {
        super(context);
        init();
    }

    public UserHeadRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        vipBadge = ContextCompat.getDrawable(getContext(), R.drawable.level_v_32);
        setOnClickListener(v -> {
            if (user != null) {
                UserActivity.launch(getContext(), user);
            }
        });
    }

    public void updateView(User user) {
        this.user = user;
        setClickable(true);
        ImageLoader2.load(user == null ? null : user.profileImageUrl)
                .placeholder(R.drawable.default_user_head)
                .into(this);
        invalidate();
    }

    public void isShowVip(boolean show) {
        showVip = show;
        invalidate();
    }

    /**
     * Runs the click action without the click sound.
     */
    public boolean performClickNoSound() {
        return callOnClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // verifiedType 0 marks a verified user, as in the comment rows.
        if (showVip && user != null && IntUtils.parseInt(user.verifiedType, -1) == 0) {
            int size = Math.min(getWidth(), getHeight()) / 3;
            vipBadge.setBounds(getWidth() - size, getHeight() - size, getWidth(), getHeight());
            vipBadge.draw(canvas);
        }
    }
}
