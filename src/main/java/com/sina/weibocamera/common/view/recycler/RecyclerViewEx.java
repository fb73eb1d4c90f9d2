package com.sina.weibocamera.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with row clicks and the distance scrolled from the top.
 */
public class RecyclerViewEx extends RecyclerView {

    private RecyclerItemClickSupport mClickSupport;

    public RecyclerViewEx(Context context) {
        this(context, null);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(RecyclerItemClickSupport.RecyclerItemClickListener listener) {
        if (mClickSupport == null) {
            mClickSupport = new RecyclerItemClickSupport(this);
        }
        mClickSupport.setOnItemClickListener(listener);
    }

    /**
     * Exact while the first row is on screen, else the layout manager's estimate.
     */
    public int getScrollYDistance() {
        View first = getChildAt(0);
        if (first != null && getChildAdapterPosition(first) == 0) {
            return getPaddingTop() - first.getTop();
        }
        return computeVerticalScrollOffset();
    }
}
