package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * DrawerLayout that remembers how its drawer was last opened or closed (the event type codes are
 * set by the host; a tap beside an open drawer sets 1), and keeps touches from its content while
 * the drawer is sliding.
 */
public class SlideDrawerLayout extends DrawerLayout {
    private int eventType;
    private boolean sliding;

    public SlideDrawerLayout(Context context) {
        super(context);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View drawer = findOpenDrawer();
            if (drawer != null && (ev.getX() < drawer.getLeft() || ev.getX() > drawer.getRight())) {
                // A tap on the content closes the drawer; a drag turns it into a slide later.
                eventType = 1;
            }
        }
        return sliding || super.onInterceptTouchEvent(ev);
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && isDrawerOpen(child)) {
                return child;
            }
        }
        return null;
    }

    private boolean isDrawerView(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }
}
