/*
 * Sets AtSearchActivity's three bound view fields from views found under the given source view,
 * and sets them back to null on unbind.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

    public class AtSearchActivity_ViewBinding implements Unbinder {
  private AtSearchActivity target;

  /**
   * Each lookup throws if its id is missing, and the message includes the quoted field name. The
   * typed lookups also reject a view of another class.
   */
  public AtSearchActivity_ViewBinding(AtSearchActivity target, View source) {
    this.target = target;

    target.mSearchBar = Utils.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.weibo.balloonfish.R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.weibo.balloonfish.R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
  }

  @Override
  public void unbind() {
    AtSearchActivity target = this.target;
    // The first unbind sets target to null, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchBar = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
