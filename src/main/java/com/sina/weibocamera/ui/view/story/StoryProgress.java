/*
 * setCount allocates one percentage per segment, all starting at 0, and setProgress updates one of
 * them; both trigger a redraw. onDraw splits the width inside the padding into equal bars with a 3
 * dp gap between them. It draws each translucent track, then an opaque fill over the filled part.
 */
package com.sina.weibocamera.ui.view.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The segment bars at the top of a story: one bar per segment, each filled by its own progress in
 * percent.
 */
public class StoryProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private final RectF rect = new RectF();
    private int[] progress = new int[0];

    public StoryProgress(Context context) {
        this(context, null);
    }

    public StoryProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66FFFFFF);
        fillPaint.setColor(0xFFFFFFFF);
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setCount(int count) {
        // A negative count gives no bars, and any new count resets every bar to 0.
        progress = new int[Math.max(count, 0)];
        invalidate();
    }

    public void setProgress(int index, int percent) {
        // Out-of-range indexes are ignored; percent is clamped, e.g. 130 becomes 100 and -5
        // becomes 0.
        if (index >= 0 && index < progress.length) {
            progress[index] = Math.max(0, Math.min(percent, 100));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = progress.length;
        if (count == 0) {
            return;
        }
        // e.g. 300 px inside the padding, 3 segments and a 3 px gap give (300 - 6) / 3 = 98 px per
        // bar.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1)) / count;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Half the height as radius gives fully rounded ends.
        float radius = (bottom - top) / 2;
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (width + gap);
            rect.set(left, top, left + width, bottom);
            canvas.drawRoundRect(rect, radius, radius, trackPaint);
            if (progress[i] > 0) {
                // Only the right edge moves for the fill, e.g. 50% of a 98 px bar ends 49 px after
                // its left.
                rect.right = left + width * progress[i] / 100f;
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
            }
        }
    }
}
