/*
 * Installs one shared click listener on rows as they attach to the RecyclerView, and on rows
 * already attached when a listener is set. Each click is turned into the row's current adapter
 * position.
 */
package com.sina.weibocamera.common.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every row of a RecyclerView a click listener that reports the row's adapter position.
 * Rows, and views inside rows, that have their own click listener keep it.
 */
public class RecyclerItemClickSupport {

    public interface RecyclerItemClickListener {
        void onItemClick(RecyclerView parent, int position, View itemView);
    }

    private final RecyclerView mRecyclerView;
    private RecyclerItemClickListener mListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than at bind time, so it stays
            // correct after inserts and removals; a row with no adapter position, such as one
            // being removed, is ignored.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(mRecyclerView, position, v);
            }
        }
    };

    /**
     * Package-private; RecyclerViewEx creates one per view and keeps it.
     */
    RecyclerItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        listen(view);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                    }
                });
    }

    private void listen(View view) {
        // A row that already has a listener is left alone, which also stops a reattached row from
        // being set again.
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    void setOnItemClickListener(RecyclerItemClickListener listener) {
        mListener = listener;
        // The attach callback only sees rows attached from now on, so rows already on screen are
        // covered here.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            listen(mRecyclerView.getChildAt(i));
        }
    }
}
