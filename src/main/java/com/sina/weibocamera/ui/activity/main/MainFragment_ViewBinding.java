/*
 * Wires a MainFragment to its inflated layout. The constructor looks up each required view by id
 * from the source view and stores it in the fragment's fields. It also attaches debounced click
 * listeners that call the fragment's handlers for the home, profile, camera and story-cancel
 * controls. Those four clicked views are also kept in this object's own fields so unbind can
 * detach their listeners later. unbind is meant to run once, after the constructor: it nulls the
 * fragment's view fields, removes the listeners and drops the kept views, and a second call
 * throws.
 */
package com.sina.weibocamera.ui.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.sina.weibocamera.ui.widget.SlideDrawerLayout;
import com.weibo.balloonfish.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private MainFragment target;

  /**
   * Kept only so unbind can remove the listener set in the constructor; the three view fields
   * below serve the same purpose.
   */
  private View viewHomeBottomHome;

  private View viewHomeBottomProfile;

  private View viewHomeBottomCamera;

  private View viewStoryCancel;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted description names the field in that error.
    target.mAdPic = Utils.findRequiredViewAsType(source, R.id.ad_pic, "field 'mAdPic'", ImageView.class);
    target.mAdClose = Utils.findRequiredViewAsType(source, R.id.ad_close, "field 'mAdClose'", ImageView.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", RelativeLayout.class);
    // This view is both the mHomePage field and a click target, so it is found once untyped and
    // then cast, rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.home_bottom_home, "field 'mHomePage' and method 'onBottomHomeClick'");
    target.mHomePage = Utils.castView(view, R.id.home_bottom_home, "field 'mHomePage'", ImageView.class);
    viewHomeBottomHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_bottom_profile, "field 'mHomeProfile' and method 'onBottomProfileClick'");
    target.mHomeProfile = Utils.castView(view, R.id.home_bottom_profile, "field 'mHomeProfile'", ImageView.class);
    viewHomeBottomProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomProfileClick();
      }
    });
    target.mMsgNum = Utils.findRequiredViewAsType(source, R.id.home_bottom_message, "field 'mMsgNum'", NewsNumberTextView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomLayout'", RelativeLayout.class);
    target.mStoryListLayout = Utils.findRequiredViewAsType(source, R.id.story_list, "field 'mStoryListLayout'", RecyclerViewEx.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", SlideDrawerLayout.class);
    target.mStoryLayout = Utils.findRequiredViewAsType(source, R.id.story_layout, "field 'mStoryLayout'", LinearLayout.class);
    target.mStoryBtn = Utils.findRequiredViewAsType(source, R.id.story_btn, "field 'mStoryBtn'", ImageView.class);
    target.mStoryBtnBg = Utils.findRequiredViewAsType(source, R.id.story_btn_bg, "field 'mStoryBtnBg'", ImageView.class);
    target.mStroyRefresh = Utils.findRequiredViewAsType(source, R.id.story_refresh, "field 'mStroyRefresh'", SwipeRefreshLayout.class);
    // The camera and story-cancel views only get listeners; the fragment has no field for them, so
    // they are found without a cast.
    view = Utils.findRequiredView(source, R.id.home_bottom_camera, "method 'onBottomCameraClick'");
    viewHomeBottomCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.story_cancel, "method 'closeStory'");
    viewStoryCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeStory();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Reading target into a local and nulling the field first makes a repeated unbind fail fast
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdPic = null;
    target.mAdClose = null;
    target.mAdContainer = null;
    target.mHomePage = null;
    target.mHomeProfile = null;
    target.mMsgNum = null;
    target.mBottomLayout = null;
    target.mStoryListLayout = null;
    target.mDrawerLayout = null;
    target.mStoryLayout = null;
    target.mStoryBtn = null;
    target.mStoryBtnBg = null;
    target.mStroyRefresh = null;

    // The listeners are removed so these views no longer reach the fragment through the anonymous
    // listener classes after unbinding.
    viewHomeBottomHome.setOnClickListener(null);
    viewHomeBottomHome = null;
    viewHomeBottomProfile.setOnClickListener(null);
    viewHomeBottomProfile = null;
    viewHomeBottomCamera.setOnClickListener(null);
    viewHomeBottomCamera = null;
    viewStoryCancel.setOnClickListener(null);
    viewStoryCancel = null;
  }
}
