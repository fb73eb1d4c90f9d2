package com.sina.weibocamera.common.base.adapter;

import android.view.View;

/**
 * One row type of a BaseRecyclerCommonAdapter. The adapter inflates getLayoutId(), hands the view
 * to bindViews once, attaches itself, and then calls bindData for every position the row shows.
 */
public interface AdapterItem<T> {

    int getLayoutId();

    void bindViews(View root);

    void attach(AdapterAttachment<T> attachment);

    void bindData(T data, int position);
}
