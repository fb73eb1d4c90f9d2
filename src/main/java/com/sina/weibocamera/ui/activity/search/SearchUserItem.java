/*
 * Draws one user row for both the search list and the friend list, filling the avatar view from
 * the User and showing the screen name as text. bindViews must run before bindData, because
 * bindData writes to the fields that bindViews sets.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class SearchUserItem implements AdapterItem<User> {

    @BindView(R.id.user_head)
    UserHeadRoundedImageView mUserHead;
    @BindView(R.id.item_name)
    TextView mItemName;

    @Override
    public int getLayoutId() {
        return R.layout.item_search_user;
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindData(User user, int position) {
        // For a null user nothing is written, so the row keeps whatever it showed before.
        if (user != null) {
            mUserHead.updateView(user);
            mItemName.setText(user.screenName);
            // The avatar is made non-clickable, so a tap on it is handled by the row's item click,
            // which returns the user.
            mUserHead.setClickable(false);
        }

    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }

}
