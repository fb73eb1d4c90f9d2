/*
 * Binds one row of the blocked-users list and lets the user toggle the block from that row.
 * bindData shows the avatar and name, styles the button from the entry's isBlocked flag and
 * installs the click handlers; the button's current label decides between the create-block and
 * destroy-block requests. When a request finishes, the entry's flag is set to the outcome and the
 * adapter passed to attach is told to redraw, so later binds show the same state. A tap elsewhere
 * on the row opens the user's profile.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Black;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class BlacklistItem implements AdapterItem<Black> {

    @BindView(R.id.user_head)
    UserHeadRoundedImageView mUserHeadView;
    @BindView(R.id.item_name)
    TextView mItemNameView;
    @BindView(R.id.unblack)
    TextView mUnBlackView;
    @BindView(R.id.click_layout)
    RelativeLayout mClickLayout;
    /**
     * Used for strings, colors, network checks, the loading view and launching the profile screen.
     */
    private Context context;
    /**
     * Supplied through attach; the request callbacks call notifyDataSetChanged on it, so attach
     * must have run before the first button tap.
     */
    private AdapterAttachment<Black> adapter;

    public BlacklistItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_block;
    }

    @Override
    public void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void attach(AdapterAttachment<Black> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bindData(Black black, int position) {
        // A null entry leaves the row's views and listeners as they were after the previous bind.
        if (black != null) {
            User user = black.user;
            mUserHeadView.updateView(user);
            if (user != null) {
                mItemNameView.setText(user.screenName);
                mUnBlackView.setTag(position);
                mClickLayout.setTag(user);
            }
            // Blocked entries get the grey remove label and others get the red add label, the same
            // styling the request callbacks apply.
            if (black.isBlocked) {
                mUnBlackView.setText(context.getString(R.string.remove_blacklist));
                mUnBlackView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                mUnBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_grey);
            } else {
                mUnBlackView.setText(context.getString(R.string.add_blacklist));
                mUnBlackView.setTextColor(ContextCompat.getColor(context, R.color.common_red));
                mUnBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_red);
            }
            // The button's current text decides whether the tap blocks or unblocks
            mUnBlackView.setOnClickListener(v -> {
                TextView textView = (TextView) v;
                String buttonStr = textView.getText().toString();
                // Labels are compared with the localized strings, so a label that matches neither
                // one ignores the tap.
                if (context.getString(R.string.remove_blacklist).equals(buttonStr)) {
                    removeFromBlacklist(textView, black);
                } else if (context.getString(R.string.add_blacklist).equals(buttonStr)) {
                    addToBlacklist(textView, black);
                }
            });
            // Listeners are reinstalled on every bind so they capture the entry and user shown
            // now, since the same views are reused for different rows.
            mClickLayout.setOnClickListener((v) -> {
                UserActivity.launch(context, user);
            });
        }
    }

    private void addToBlacklist(TextView unBlackView, Black black) {
        // Without a user there is no id to send, so the tap does nothing.
        if (black.user == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiHolder.getService()
                .createBlock(black.user.id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber(CollectionUtils.getLoadingView(context)) {
                    @Override
                    protected void onSuccess(ApiResponse httpResult) {
                        // The flag is updated together with the label, so the rebind that
                        // notifyDataSetChanged triggers draws the same state.
                        black.isBlocked = true;
                        unBlackView.setText(context.getString(R.string.remove_blacklist));
                        unBlackView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                        unBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_grey);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // On failure the entry goes back to not blocked, which matches the label
                        // it had when tapped, and the adapter rebinds it.
                        black.isBlocked = false;
                        adapter.notifyDataSetChanged();
                        // The network is checked again so that an offline failure gets a different
                        // toast from a server-side one.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                        } else {
                            ToastUtils.show(R.string.add_blacklist_fail);
                        }
                        // The base handler still receives the error after the toast, and its
                        // result is returned.
                        return super.onError(e);
                    }
                });
    }

    private void removeFromBlacklist(TextView unBlackView, Black black) {
        // Same guards as addToBlacklist: with no user or no network, no request is made.
        if (black.user == null)
            return;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiHolder.getService()
                .destroyBlock(black.user.id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber(CollectionUtils.getLoadingView(context)) {
                    @Override
                    protected void onSuccess(ApiResponse httpResult) {
                        black.isBlocked = false;
                        unBlackView.setText(context.getString(R.string.add_blacklist));
                        unBlackView.setTextColor(ContextCompat.getColor(context, R.color.common_red));
                        unBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_red);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // Failure restores the blocked state, since the entry was blocked when the
                        // remove label was tapped.
                        black.isBlocked = true;
                        adapter.notifyDataSetChanged();
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                        } else {
                            ToastUtils.show(R.string.remove_blakclist_fail);
                        }
                        return super.onError(e);
                    }
                });
    }
}
