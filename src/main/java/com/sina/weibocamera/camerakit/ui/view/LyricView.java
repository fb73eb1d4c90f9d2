/*
 * Turns LRC text into two parallel lists sorted by time and draws them as centred lines around
 * mCurrentLine. setLyricString rebuilds the lists and goes back to the first line, and
 * setCurrentTimeMillis moves the current line as playback advances. While a finger drags,
 * onTouchEvent shifts every line by mDragOffset. On release, lineAtMiddle turns that offset into
 * whole lines, the result becomes the current line, and its start time goes to the listener.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC lyrics with the line being sung in the middle. Dragging the lines up or down and
 * letting go reports the time of the line that ends up in the middle.
 */
public class LyricView extends View {

    public interface ITouchLyricListener {
        void onTouchLyric(long timeMillis);
    }

    /**
     * Matches "[m:s]", "[m:s.f]" or "[m:s:f]", where the fraction has one to three digits and the
     * minutes and seconds any number of digits.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

    /**
     * Start times in ascending order with no duplicates; mLines holds the text at the same index.
     */
    private final List<Long> mTimes = new ArrayList<>();
    private final List<String> mLines = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance between the baselines of neighbouring lines, 2.2 times the text size.
     */
    private final float mLineHeight;
    private final int mTouchSlop;
    /**
     * Index of the line drawn at the vertical centre; it is 0 when there are no lines.
     */
    private int mCurrentLine;
    private float mDownY;
    /**
     * Vertical finger travel in pixels since ACTION_DOWN; it is back to 0 whenever no finger is
     * down.
     */
    private float mDragOffset;
    private ITouchLyricListener mListener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mLineHeight = mPaint.getTextSize() * 2.2f;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Reads "[mm:ss.xx]text" lines; a line may carry several times. Lines without a time are
     * left out, and the lines are ordered by time.
     */
    public void setLyricString(String lyric) {
        TreeMap<Long, String> lines = new TreeMap<>();
        if (lyric != null) {
            for (String line : lyric.split("\\r?\\n")) {
                Matcher m = TIME.matcher(line);
                List<Long> times = new ArrayList<>();
                int end = 0;
                // Only tags at the very start of the line that follow one another with no gap
                // count, so "[00:01][00:02]hi" yields two times, while "hi [00:01]" yields none
                // and is dropped.
                while (m.find() && m.start() == end) {
                    // For example "[02:05.3]" is 2*60000 + 5*1000 + 300 = 125300 ms.
                    long millis = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    String fraction = m.group(3);
                    if (fraction != null) {
                        // "5" is 500 ms, "05" 50 ms, "005" 5 ms
                        millis += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                    }
                    times.add(millis);
                    end = m.end();
                }
                for (Long time : times) {
                    // Every tag of a line maps to the same text; when a later line repeats a time,
                    // put replaces the earlier text.
                    lines.put(time, line.substring(end).trim());
                }
            }
        }
        mTimes.clear();
        mLines.clear();
        for (Map.Entry<Long, String> entry : lines.entrySet()) {
            mTimes.add(entry.getKey());
            mLines.add(entry.getValue());
        }
        mCurrentLine = 0;
        invalidate();
    }

    /**
     * Moves the middle line to the last line that starts at or before the time.
     */
    public void setCurrentTimeMillis(int millis) {
        int line = 0;
        for (int i = 0; i < mTimes.size() && mTimes.get(i) <= millis; i++) {
            line = i;
        }
        // Redraws only when the line actually changes.
        if (line != mCurrentLine) {
            mCurrentLine = line;
            invalidate();
        }
    }

    public void setITouchLyricListener(ITouchLyricListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int middle = lineAtMiddle();
        for (int i = 0; i < mLines.size(); i++) {
            // Line i sits (i - mCurrentLine) line heights from the centre, shifted by the drag.
            float y = centerY + (i - mCurrentLine) * mLineHeight + mDragOffset;
            // Skips lines lying more than a line height beyond the top or bottom edge.
            if (y < -mLineHeight || y > getHeight() + mLineHeight) {
                continue;
            }
            // The line that would be picked on release is opaque white, and the rest are
            // half-transparent white.
            mPaint.setColor(i == middle ? Color.WHITE : 0x80FFFFFF);
            canvas.drawText(mLines.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    private int lineAtMiddle() {
        // A downward drag brings earlier lines to the centre; with a line height of 50,
        // mCurrentLine 4 and an offset of 120, 4 - 2.4 rounds to 2.
        int line = Math.round(mCurrentLine - mDragOffset / mLineHeight);
        return Math.max(0, Math.min(mLines.size() - 1, line));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of the gesture is not delivered here.
        if (mLines.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragOffset = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Travel within the touch slop counts as a tap, so the current line stays and no
                // time is reported.
                boolean dragged = Math.abs(mDragOffset) > mTouchSlop;
                int line = lineAtMiddle();
                // The offset is cleared before the redraw so the chosen line lands exactly at the
                // centre.
                mDragOffset = 0;
                if (dragged) {
                    mCurrentLine = line;
                    if (mListener != null) {
                        mListener.onTouchLyric(mTimes.get(line));
                    }
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
