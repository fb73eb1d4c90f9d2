/*
 * Reserves mSize pixels after each row in getItemOffsets and, when a drawable is given, paints it
 * into that same strip in onDraw. isHorizontal decides, for both methods, which side of the row
 * the strip sits on.
 */
package com.sina.weibocamera.common.view.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap after every row of a LinearLayoutManager list (below in vertical lists, right in
 * horizontal ones), painted with the divider drawable when one is given.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    /**
     * In pixels; used both as the gap and as the divider's thickness.
     */
    private final int mSize;

    public ListItemDecoration(int size) {
        this(null, size);
    }

    public ListItemDecoration(Drawable divider, int size) {
        mDivider = divider;
        mSize = size;
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout manager that is not a horizontal LinearLayoutManager, including none at all,
        // counts as vertical.
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isHorizontal(parent)) {
            outRect.right = mSize;
        } else {
            outRect.bottom = mSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the gap stays empty and shows whatever lies behind the rows.
        if (mDivider == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (horizontal) {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom());
            } else {
                // Example: a row spanning y 100 to 300, with size 2, gets a divider from y 300 to
                // 302 across the row's full width.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize);
            }
            // onDraw paints beneath the rows, so the divider shows only where the offset left a
            // gap.
            mDivider.draw(c);
        }
    }
}
