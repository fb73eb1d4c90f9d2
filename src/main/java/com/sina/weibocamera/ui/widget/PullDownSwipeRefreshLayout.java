package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.weibocamera.common.view.SwipeRefreshLayout;

/**
 * Refresh layout that also reports how far the content is pulled down from its top, so a host can
 * stretch a header with the pull and let it spring back on release.
 */
public class PullDownSwipeRefreshLayout extends SwipeRefreshLayout {
    /** The reported distance is half the finger's travel. */
    private static final float DAMPING = 0.5f;

    private OnMoveDistanceListener moveDistanceListener;
    private float downY = -1;
    private float distance;

    public PullDownSwipeRefreshLayout(Context context) {
        super(context);
    }

    public PullDownSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveDistanceListener(OnMoveDistanceListener listener) {
        moveDistanceListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                distance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !canChildScrollUp()) {
                    float moved = Math.max(0, ev.getY() - downY) * DAMPING;
                    if (moved != distance && moveDistanceListener != null) {
                        moveDistanceListener.onMoveDistance(moved);
                    }
                    distance = moved;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveDistanceListener != null) {
                    moveDistanceListener.onMoveComplete(distance);
                }
                downY = -1;
                distance = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMoveDistanceListener {
        void onMoveDistance(float distance);

        void onMoveComplete(float distance);
    }
}
