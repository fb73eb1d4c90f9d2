/*
 * Shares one vertical scroll offset between a collapsible header and the scrollable content below
 * it. onMeasure works out mMaxY, the header's travel, and makes the layout that much taller than
 * its parent; scrollTo clamps every offset into 0..mMaxY and reports it. Touches pass through
 * dispatchTouchEvent, which feeds the velocity tracker, and startDrag decides, from
 * onInterceptTouchEvent or onTouchEvent, when a move belongs to the header. On release, fling
 * drives mScroller, and computeScroll steps it each frame and passes the remainder of an upward
 * fling to the current scrollable view.
 */
package com.sina.weibocamera.common.view.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away until only the scroll padding
 * top of it remains; the next child (match_parent) fills the rest and holds the current
 * scrollable view. Drags and flings move the header first; a fling that collapses it is handed on
 * to the scrollable view, and the header comes back only when that view is at its top.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int scrollY, int maxY);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private View mScrollableView;
    private OnScrollListener mOnScrollListener;
    private int mScrollPaddingTop;
    /**
     * How far the header can scroll away, in pixels; never negative.
     */
    private int mMaxY;
    private boolean mEnable = true;
    private boolean mDragging;
    /**
     * Direction of the running fling, read by computeScroll to decide whether to hand the fling
     * over at mMaxY.
     */
    private boolean mFlingUp;
    private float mDownX;
    private float mDownY;
    /**
     * Y of the previous drag step, so each move scrolls by its own delta.
     */
    private float mLastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setScrollPaddingTop(int paddingTop) {
        mScrollPaddingTop = paddingTop;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setCurrentScrollableView(View view) {
        mScrollableView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // Measured with an unspecified height so the header reports its full natural height.
            // Example: a header of 600 with a padding top of 100 gives mMaxY 500.
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            mMaxY = Math.max(0, header.getMeasuredHeight() - mScrollPaddingTop);
        }
        // One header height taller than the screen, so the content still fills it when scrolled.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header may have shrunk since the last scroll, so the offset is pulled back into
        // range.
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll goes through this clamp: with mMaxY 500, a y of -30 becomes 0 and a y of
        // 700 becomes 500. The listener hears every call, even when the offset did not change.
        y = Math.max(0, Math.min(y, mMaxY));
        super.scrollTo(x, y);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(y, mMaxY);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            // Upward scrolling is reported as possible while the header is partly hidden or the
            // list below is not at its top, so an enclosing view that checks this sees the layout
            // as able to scroll until both are at rest.
            return getScrollY() > 0 || mScrollableView != null && !ScrollableHelper.isAtTop(mScrollableView);
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event is tracked here, including moves a child consumes, so the release velocity
        // covers the whole gesture.
        mVelocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastY = mDownY;
            mDragging = false;
            // A new touch stops any running fling.
            mScroller.abortAnimation();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // onTouchEvent has already read the tracker on ACTION_UP inside
            // super.dispatchTouchEvent, so it can be recycled here at the end of the gesture.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return handled;
    }

    /**
     * Starts a header drag on a vertical move past the slop: upwards while the header can still
     * collapse, downwards while it is collapsed and the list is at its top (or the touch began on
     * the header).
     */
    private boolean startDrag(MotionEvent ev) {
        if (!mEnable || mDragging) {
            return mDragging;
        }
        float dy = ev.getY() - mDownY;
        // A move that is too short, or mostly sideways, is not yet a drag and leaves the gesture
        // to the children.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        View header = getChildAt(0);
        // mDownY is in view coordinates while header.getBottom() is in content coordinates, so the
        // scroll offset is subtracted. Example: a header bottom of 600 scrolled by 400 shows its
        // lower edge at 200.
        boolean onHeader = header != null && mDownY < header.getBottom() - getScrollY();
        if (dy < 0 ? getScrollY() < mMaxY
                : getScrollY() > 0 && (onHeader || ScrollableHelper.isAtTop(mScrollableView))) {
            mDragging = true;
            // Resetting mLastY here keeps the first step from jumping by the slop distance already
            // travelled.
            mLastY = ev.getY();
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only moves are taken from children, and only once startDrag accepts one; from then on
        // the gesture belongs to this layout.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event while enabled keeps later moves coming here when no
                // child took the touch.
                return mEnable;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // A finger moving up leaves mLastY larger than the new y, so the offset grows
                    // and the header collapses; scrollTo clamps the result.
                    scrollTo(0, getScrollY() + (int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    // Velocity in pixels per second, capped at the maximum. It is negated because
                    // a finger moving up gives a negative y velocity, while the scroll offset must
                    // grow.
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        fling(velocityY);
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void fling(int velocityY) {
        mFlingUp = velocityY > 0;
        // Upwards the fling may run past the header, so the rest can go to the list.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0,
                mFlingUp ? Integer.MAX_VALUE / 2 : mMaxY);
        // Starts the per-frame calls to computeScroll.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int y = mScroller.getCurrY();
        // Once an upward fling reaches full collapse, the header stays pinned. The remaining
        // velocity, distance and time go to ScrollableHelper.flingView for the scrollable view,
        // and the scroller is stopped so this layout moves no further.
        if (mFlingUp && y >= mMaxY) {
            scrollTo(0, mMaxY);
            ScrollableHelper.flingView(mScrollableView, (int) mScroller.getCurrVelocity(),
                    mScroller.getFinalY() - y, mScroller.getDuration() - mScroller.timePassed());
            mScroller.abortAnimation();
            return;
        }
        scrollTo(0, y);
        // Requests the next frame while the scroller is still running.
        postInvalidateOnAnimation();
    }
}
