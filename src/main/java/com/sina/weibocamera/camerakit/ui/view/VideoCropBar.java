/*
 * Keeps a selected range as two fractions of the bar's width, mStart and mEnd. onDraw dims the
 * area outside the range, fills a handle just inside each end and lines the range's top and bottom
 * edges. onTouchEvent chooses the handle nearer the finger on ACTION_DOWN and moves only that one
 * on later moves, clamping it against the other handle and mMinRange. The listener hears the range
 * after each down and move.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range over the frame strip with a handle at each end. Start and end are fractions of the
 * bar's width; the range never gets shorter than the minimum.
 */
public class VideoCropBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(float start, float end);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleWidth;
    private float mStart = 0f;
    private float mEnd = 1f;
    /**
     * Smallest allowed gap between mStart and mEnd, as a fraction of the width.
     */
    private float mMinRange = 0f;
    /**
     * The handle being dragged: -1 none, 0 the start handle, 1 the end handle.
     */
    private int mDragging = -1;
    private OnRangeChangeListener mListener;

    public VideoCropBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels.
        mHandleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setMinRange(float fraction) {
        // Capped at 1 so the range can never be required to be wider than the bar.
        mMinRange = Math.min(1f, fraction);
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    public float getStart() {
        return mStart;
    }

    public float getEnd() {
        return mEnd;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = mStart * getWidth();
        float right = mEnd * getWidth();
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, getHeight(), mPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(0xFFFF8200);
        // Handles are drawn inside the range, so the kept part includes them.
        canvas.drawRect(left, 0, left + mHandleWidth, getHeight(), mPaint);
        canvas.drawRect(right - mHandleWidth, 0, right, getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(left, 0, right, 3, mPaint);
        canvas.drawRect(left, getHeight() - 3, right, getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer handle follows the finger
                mDragging = Math.abs(fraction - mStart) <= Math.abs(fraction - mEnd) ? 0 : 1;
                // fall through: the handle jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    // For example, with a minimum of 0.2 and the end at 0.5, a finger at 0.4 puts
                    // the start at 0.3.
                    mStart = Math.min(fraction, mEnd - mMinRange);
                } else if (mDragging == 1) {
                    mEnd = Math.max(fraction, mStart + mMinRange);
                }
                invalidate();
                // Called on every down and move, even when the clamp left the range unchanged.
                if (mListener != null) {
                    mListener.onRangeChanged(mStart, mEnd);
                }
                return true;
            default:
                // Up, cancel and other actions end the drag, so moves without a new down leave
                // both handles alone.
                mDragging = -1;
                return true;
        }
    }
}
