/*
 * Adds a lock flag to a ViewPager that switches off finger paging. While the flag is set, the
 * pager neither intercepts nor consumes touches, so they go to its children or parents instead.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be locked; setCurrentItem still works while locked.
 */
public class ControlViewPager extends ViewPager {
    private boolean locked;

    public ControlViewPager(Context context) {
        super(context);
    }

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while locked the superclass never sees the event and no drag
        // can begin.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also means a locked pager does not take the rest of a gesture.
        return !locked && super.onTouchEvent(ev);
    }
}
