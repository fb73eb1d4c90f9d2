/*
 * Gets the adapter's posted call when its load-more footer scrolls into view.
 */
package com.sina.weibocamera.common.base.adapter;

public interface OnLoadMoreListener {

    void onLoadMore();
}
