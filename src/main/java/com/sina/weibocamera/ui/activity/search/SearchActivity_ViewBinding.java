/*
 * Sets SearchActivity's seven bound view fields from views found under the given source view, and
 * releases them on unbind. Every lookup runs once in the constructor. Each one throws if its id is
 * missing or the view is of another class, so a layout change shows up as an exception that names
 * the field.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.weibo.balloonfish.R;

    public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSearchEditText'", EditText.class);
    // mClearText is found under the same id that onClick matches when clearing the search text.
    target.mClearText = Utils.findRequiredViewAsType(source, R.id.x, "field 'mClearText'", ImageView.class);
    target.mCancelText = Utils.findRequiredViewAsType(source, R.id.cancel_text, "field 'mCancelText'", TextView.class);
    target.mTopicContent = Utils.findRequiredViewAsType(source, R.id.item_search_topic, "field 'mTopicContent'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a second unbind throw instead of clearing again.
    this.target = null;

    // Setting the fields to null drops the activity's references to its views once unbinding is
    // done.
    target.mSearchEditText = null;
    target.mClearText = null;
    target.mCancelText = null;
    target.mTopicContent = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
