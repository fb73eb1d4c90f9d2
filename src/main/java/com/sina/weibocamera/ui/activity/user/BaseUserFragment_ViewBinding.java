/*
 * Connects a BaseUserFragment to its inflated layout. It finds the toolbar, header, tab and list
 * views by resource id, casting most of them to their declared types, and installs debounced click
 * listeners on four header views. The follow count and the follow label both call onFollowClick,
 * and the fan count and the fan label both call onFanClick. The four clicked views are kept in
 * this object's own fields so that unbind can detach their listeners after it nulls every fragment
 * field. unbind works only once and throws on a second call.
 */
package com.sina.weibocamera.ui.activity.user;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.scrollable.ScrollableLayout;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.widget.PullDownSwipeRefreshLayout;
import com.weibo.balloonfish.R;

public class BaseUserFragment_ViewBinding implements Unbinder {
    private BaseUserFragment target;

    /**
     * Kept, like the three other clickable views declared below, only so that unbind can remove
     * its listener.
     */
    private View followCountView;

public BaseUserFragment_ViewBinding(BaseUserFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView returns a plain View without a type cast.
        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbarBg = Utils.findRequiredViewAsType(source, R.id.toolbar_bg, "field 'mToolbarBg'", ImageView.class);
        target.mToolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_navigation, "field 'mToolbarBack'", ImageView.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_text, "field 'mToolbarTitle'", TextView.class);
        target.mToolbarMore = Utils.findRequiredViewAsType(source, R.id.toolbar_more, "field 'mToolbarMore'", ImageView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", PullDownSwipeRefreshLayout.class);
        target.mHeaderBgLayout = Utils.findRequiredView(source, R.id.user_header_bg_layout, "field 'mHeaderBgLayout'");
        target.mHeaderLayout = Utils.findRequiredView(source, R.id.user_header_layout, "field 'mHeaderLayout'");
        target.mHeaderBackground = Utils.findRequiredViewAsType(source, R.id.user_header_bg, "field 'mHeaderBackground'", ImageView.class);
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_header, "field 'mUserAvatar'", UserHeadRoundedImageView.class);
        // A view that is both a field and a click target is fetched once and then cast, so the
        // error message names both the field and the method.
        view = Utils.findRequiredView(source, R.id.user_header_follow_count, "field 'mFollowCount' and method 'onFollowClick'");
        target.mFollowCount = Utils.castView(view, R.id.user_header_follow_count, "field 'mFollowCount'", TextView.class);
        followCountView = view;
        // The anonymous listener captures target, so it holds a reference to the fragment until
        // unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
        target.onFollowClick();
        }
    });
        // Same pattern as the follow count, routed to onFanClick.
        view = Utils.findRequiredView(source, R.id.user_header_fan_count, "field 'mFanCount' and method 'onFanClick'");
        target.mFanCount = Utils.castView(view, R.id.user_header_fan_count, "field 'mFanCount'", TextView.class);
        fanCountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
        target.onFanClick();
        }
    });
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_header_name, "field 'mUserName'", TextView.class);
        target.mUserIntro = Utils.findRequiredViewAsType(source, R.id.user_header_introduce, "field 'mUserIntro'", TextView.class);
        target.mFollow = Utils.findRequiredViewAsType(source, R.id.user_header_follow, "field 'mFollow'", ImageView.class);
        target.mTabView = Utils.findRequiredViewAsType(source, R.id.user_tab, "field 'mTabView'", TabLayout.class);
        target.mScrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollable_layout, "field 'mScrollableLayout'", ScrollableLayout.class);
        target.mVideoRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_recycler_view, "field 'mVideoRecyclerView'", RecyclerViewEx.class);
        target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_recycler_view, "field 'mImageRecyclerView'", RecyclerViewEx.class);
        // The label has no field; it is looked up only to give it the same onFollowClick handler
        // as the count, so a tap on either one takes the same path.
        view = Utils.findRequiredView(source, R.id.user_header_follow_text, "method 'onFollowClick'");
        followTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
        target.onFollowClick();
        }
    });
        // Mirrors the follow label, routed to onFanClick.
        view = Utils.findRequiredView(source, R.id.user_header_fan_text, "method 'onFanClick'");
        fanTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
        target.onFanClick();
        }
    });
        }

private View fanCountView;

private View followTextView;

private View fanTextView;

@Override
public void unbind() {
        BaseUserFragment target = this.target;
        // Because this.target is nulled below, any later call reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field releases the fragment's references to the views it was bound to.
        target.mToolbar = null;
        target.mToolbarBg = null;
        target.mToolbarBack = null;
        target.mToolbarTitle = null;
        target.mToolbarMore = null;
        target.mRefreshLayout = null;
        target.mHeaderBgLayout = null;
        target.mHeaderLayout = null;
        target.mHeaderBackground = null;
        target.mUserAvatar = null;
        target.mFollowCount = null;
        target.mFanCount = null;
        target.mUserName = null;
        target.mUserIntro = null;
        target.mFollow = null;
        target.mTabView = null;
        target.mScrollableLayout = null;
        target.mVideoRecyclerView = null;
        target.mImageRecyclerView = null;

        // Removing the listeners breaks the path from each view back to the fragment through the
        // captured target. All four fields are non-null here, because the constructor either
        // assigned them or threw before the binding existed.
        followCountView.setOnClickListener(null);
        followCountView = null;
        fanCountView.setOnClickListener(null);
        fanCountView = null;
        followTextView.setOnClickListener(null);
        followTextView = null;
        fanTextView.setOnClickListener(null);
        fanTextView = null;
        }
        }
