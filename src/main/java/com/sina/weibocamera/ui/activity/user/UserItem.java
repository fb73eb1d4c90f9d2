/*
 * Binds one User to a list row showing the avatar, name, description and a follow button; a tap
 * anywhere on the row acts as a tap on the avatar. The time view is hidden on every bind.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.utils.DateFormatUtils;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class UserItem implements AdapterItem<User> {

    @BindView(R.id.user_head)
    UserHeadRoundedImageView mUserHead;
    @BindView(R.id.name)
    TextView mUserName;
    @BindView(R.id.time)
    TextView mTime;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.focus_button)
    FocusButton mFocusButton;
    private Context context;

    public UserItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user;
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
        // Row clicks are forwarded through performClick, so the row and the avatar share whatever
        // click handling the avatar view has.
        view.setOnClickListener(v -> mUserHead.performClick());

    }

    @Override
    public void bindData(User user, int position) {
        // A null user returns early, leaving whatever the reused row last showed.
        if (user == null) {
            return;
        }

        // An empty name leaves the previous text in place, unlike the description below.
        if (!TextUtils.isEmpty(user.name)) {
            mUserName.setText(user.name);
        }
        mUserHead.updateView(user);
        // Hidden on every bind; the text below is only set when created is non-empty.
        mTime.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(user.created)){
            mTime.setText(DateFormatUtils.format(context, user.created));
        }

        if (!TextUtils.isEmpty(user.description)) {
            mContent.setText(user.description);
        } else {
            // The description is cleared explicitly so a reused row never shows another user's
            // text.
            mContent.setText("");
        }

        mFocusButton.setUser(user);
    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }
}
