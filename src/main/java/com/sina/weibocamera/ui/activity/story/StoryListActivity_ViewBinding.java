/*
 * Binds the story pager and the swipe-back layout of the story list activity into its fields, and
 * unbind nulls them again. A second unbind throws, since the first clears the held activity
 * reference.
 */
package com.sina.weibocamera.ui.activity.story;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class StoryListActivity_ViewBinding implements Unbinder {
  private StoryListActivity activity;

  public StoryListActivity_ViewBinding(StoryListActivity target, View source) {
    this.activity = target;

    // Both lookups fail at bind time if the layout lacks the id.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.story_pager, "field 'mViewPager'", ViewPager.class);
    target.mSwipeBackLayout = Utils.findRequiredViewAsType(source, R.id.swipeBackLayout, "field 'mSwipeBackLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StoryListActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mViewPager = null;
    target.mSwipeBackLayout = null;
  }
}
