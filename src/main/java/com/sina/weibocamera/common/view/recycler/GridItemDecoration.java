package com.sina.weibocamera.common.view.recycler;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a GridLayoutManager; rows that span the whole width (headers,
 * footers) get none.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GridItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (lp.getSpanSize() == spanCount) {
            return;
        }
        int column = lp.getSpanIndex();
        // Each cell gives up the same width: spacing * (spanCount - 1) / spanCount.
        outRect.left = column * mSpacing / spanCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / spanCount;
        outRect.bottom = mSpacing;
    }
}
