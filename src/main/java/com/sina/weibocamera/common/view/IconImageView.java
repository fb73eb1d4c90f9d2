package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a small icon, at its own size, in its centre above the image: the
 * placeholder of a cover that is still loading.
 */
public class IconImageView extends ImageView {

    private Drawable mIcon;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        invalidate();
    }

    /**
     * Background from a colour resource.
     */
    public void setBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null) {
            int w = mIcon.getIntrinsicWidth();
            int h = mIcon.getIntrinsicHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mIcon.setBounds(left, top, left + w, top + h);
            mIcon.draw(canvas);
        }
    }
}
