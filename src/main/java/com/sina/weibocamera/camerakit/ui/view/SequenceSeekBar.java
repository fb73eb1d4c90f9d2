/*
 * Draws a horizontal timeline in three layers: a translucent background, a rectangle in each
 * SequenceItem's colour from its start to its end time, and a white marker at mProgress. xOf maps
 * every time to an x position by its share of mDuration. Touching does the reverse: it turns the
 * finger's x into a time, stores it through setProgress and passes it to the OnSeekListener. Times
 * are read in the same unit as the duration.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.image.engine.filter.graph.FilterGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A timeline of the video: the time ranges that carry an effect are painted in the effect's
 * colour, and a line marks the playing position. Touching the bar seeks.
 */
public class SequenceSeekBar extends View {

    /**
     * An effect's filters over a time range of the video, drawn in its colour.
     */
    public static class SequenceItem extends FilterGraph.FilterGraphNode {
        /**
         * ARGB colour used to fill this item's range.
         */
        public int color;
    }

    public interface OnSeekListener {
        void onSeek(long timeUs);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept by reference, so changes to the caller's list show at the next draw.
     */
    private List<SequenceItem> mItems = new ArrayList<>();
    private long mDuration;
    private long mProgress;
    private OnSeekListener mListener;

    public SequenceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long durationUs) {
        mDuration = durationUs;
        invalidate();
    }

    public void setProgress(long timeUs) {
        mProgress = timeUs;
        invalidate();
    }

    public void setItems(List<SequenceItem> items) {
        mItems = items;
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    private float xOf(long timeUs) {
        // The time's share of the duration, capped at 1, times the width; with a width of 400, a
        // duration of 10000000 and a time of 2500000 the result is 100. A duration of zero or less
        // gives 0.
        return mDuration <= 0 ? 0 : getWidth() * Math.min(1f, timeUs * 1f / mDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(0x66FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        for (SequenceItem item : mItems) {
            mPaint.setColor(item.color);
            canvas.drawRect(xOf(item.startTime), 0, xOf(item.endTime), getHeight(), mPaint);
        }
        mPaint.setColor(Color.WHITE);
        float x = xOf(mProgress);
        // The progress marker is 4 px wide and centred on the current time.
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a duration or a laid-out width no time can be derived, so the touch is not
        // consumed.
        if (mDuration <= 0 || getWidth() == 0) {
            return false;
        }
        // Every event of the gesture (down, move, up) seeks; with x 150, a width of 300 and a
        // duration of 8000, the seek goes to 4000.
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        setProgress((long) (fraction * mDuration));
        if (mListener != null) {
            mListener.onSeek(mProgress);
        }
        return true;
    }
}
