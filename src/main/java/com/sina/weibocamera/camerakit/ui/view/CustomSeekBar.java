package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar whose touches can be turned off, so that only code moves it.
 */
public class CustomSeekBar extends SeekBar {
    private boolean mSeekEnable = true;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSeekEnable(boolean enable) {
        mSeekEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSeekEnable && super.onTouchEvent(event);
    }
}
