/*
 * Clips an ImageView's drawing to a circle. The clip path is rebuilt whenever the view's size
 * changes, and each draw applies it around the normal ImageView drawing.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to the largest circle that fits it (avatars, covers).
 */
public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first, or each size change would add another circle to the path. For a 200x120
        // view the circle is centred at (100, 60) with radius 60.
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring to this count keeps the clip from reaching anything drawn after the
        // image on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
