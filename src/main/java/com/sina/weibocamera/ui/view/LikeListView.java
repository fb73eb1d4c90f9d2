/*
 * setLikes rebuilds the row on every call: it clears the old children, then adds up to six
 * fixed-size avatars and a count label. The status id passed to setLikes is kept so the click
 * listener set in init can open the liker list for that status. The row hides itself when there is
 * no positive count or no users.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.weibo.balloonfish.R;

import java.util.List;

/**
 * One row of the avatars of the users who liked a status, followed by the like count. A tap on an
 * avatar opens that user; a tap elsewhere opens the full list of likers.
 */
public class LikeListView extends LinearLayout {
    /**
     * Caps the avatars only; the label still shows the full count, e.g. 10 likers give 6 avatars
     * and the count 10.
     */
    private static final int MAX_AVATARS = 6;
    /**
     * Status id from the last setLikes; while null a tap on the row does nothing.
     */
    private String mid;

    public LikeListView(Context context) {
        super(context);
        init();
    }

    public LikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(v -> {
            if (mid != null) {
                UserListActivity.launchLike(getContext(), mid);
            }
        });
    }

    public void setLikes(String mid, List<User> likeUsers, int likeCount) {
        // Stored before the empty check, so even a hidden row remembers the latest status.
        this.mid = mid;
        // Clearing first lets a reused row start fresh instead of stacking old avatars.
        removeAllViews();
        // A positive count alone is not enough; without any users the row hides.
        if (likeCount <= 0 || likeUsers == null || likeUsers.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int size = DensityUtils.dp2px(28);
        int margin = DensityUtils.dp2px(6);
        for (int i = 0; i < likeUsers.size() && i < MAX_AVATARS; i++) {
            UserHeadRoundedImageView avatar = new UserHeadRoundedImageView(getContext());
            avatar.isShowVip(false);
            avatar.updateView(likeUsers.get(i));
            LayoutParams params = new LayoutParams(size, size);
            // Every avatar, the last included, gets this margin, which also spaces the count label
            // from the avatars.
            params.rightMargin = margin;
            addView(avatar, params);
        }
        TextView count = new TextView(getContext());
        count.setTextColor(getResources().getColor(R.color.like_list_text));
        count.setTextSize(12);
        count.setText(getResources().getString(R.string.like_list_count, likeCount));
        addView(count);
    }
}
