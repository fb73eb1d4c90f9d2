/*
 * A ButterKnife-style binding for MusicListFragment. The constructor looks up refresh_layout and
 * recycler_view in the source view and casts them into the fragment's fields.
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind nulls both
 * fields once and throws if it is called again.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

/**
 * Binds MusicListFragment's view fields to the views of page_refresh_recycle.
 */
public class MusicListFragment_ViewBinding implements Unbinder {
  private MusicListFragment target;

  public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
  }

  @Override
  public void unbind() {
    MusicListFragment target = this.target;
    // The target is nulled on the first unbind, so this check makes a second call fail instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
