package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tap on an item of one of the camera kit's strips.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder, int position, View view);
}
