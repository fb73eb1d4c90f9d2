// Stand-in for the swipe-back layout library: a FrameLayout that lets the user drag its content to
// the right and closes the hosting activity when the content is dragged (or flung) far enough.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private boolean mEnableGesture = true;
    private boolean mFullScreen = true;
    private boolean mFinishing;
    private float mDownX;
    private float mDownY;
    private float mScrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
    }

    /**
     * True: the drag may start anywhere; false: only at the left edge.
     */
    public void setFullScreenEnable(boolean enable) {
        mFullScreen = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableGesture) {
            return false;
        }
        // The library's SwipeBackLayout has no vertical-move check here. It only asks the drag
        // helper, and returns false when that throws ArrayIndexOutOfBoundsException.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
            // A mostly vertical move belongs to the content.
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableGesture) {
            return super.onTouchEvent(ev);
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Dims what the content uncovers, less as it leaves.
        if (mScrollPercent > 0f) {
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(((int) (0x99 * (1f - mScrollPercent)) << 24));
            canvas.restore();
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mFullScreen || mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = getWidth() == 0 ? 0f : (float) left / getWidth();
            invalidate();
            if (left >= getWidth() && !mFinishing && getContext() instanceof Activity) {
                mFinishing = true;
                Activity activity = (Activity) getContext();
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // This stub closes only on a fling faster than the helper's minimum velocity or a drag
            // past a third of the width. The library closes on any rightward fling, and otherwise
            // compares the scroll percent with its threshold, which is 0.3 by default.
            boolean close = xvel > mDragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() / 3;
            mDragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
