/*
 * A ButterKnife-style binding for MusicTabActivity. The constructor finds the tab layout, the
 * pager, the search bar and the error view in the source view, and assigns each to its field on
 * the activity. findRequiredViewAsType throws if a view is missing or has an unexpected type.
 * unbind clears the reference and all four fields, and throws if called a second time.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.ErrorView;

/**
 * Binds MusicTabActivity's view fields to the views of activity_music_tab.
 */
public class MusicTabActivity_ViewBinding implements Unbinder {
  private MusicTabActivity target;

  public MusicTabActivity_ViewBinding(MusicTabActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    MusicTabActivity target = this.target;
    // The first unbind nulls the target, so a repeated call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.pager = null;
    target.searchBar = null;
    target.mEmptyView = null;
  }
}
