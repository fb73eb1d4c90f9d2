package com.sina.weibocamera.ui.activity.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.widget.ControlViewPager;
import com.weibo.balloonfish.R;

/**
 * Looks up the main pager in the given root view and stores it in the activity's mPager, failing
 * if it is missing or has the wrong type. unbind() nulls the field and throws
 * IllegalStateException if it is called a second time.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'mPager'", ControlViewPager.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
