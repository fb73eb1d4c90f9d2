/*
 * Builder collects the content view, size, focusable flag and outside-touch flag, and create
 * applies them all to a new window in one go. Each create call returns a new window with the
 * builder's current settings.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow built from a content view, a size and its touch settings.
 */
public class CommonPopWindow extends PopupWindow {

    /**
     * Private, so Builder.create is the only way to make one.
     */
    private CommonPopWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;
        /**
         * Both dimensions wrap the content unless setSize is called.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Both flags stay false unless their setters are called.
         */
        private boolean focusable;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Takes pixel sizes or the ViewGroup.LayoutParams constants such as MATCH_PARENT.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * With true, a touch outside the window dismisses it.
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CommonPopWindow create() {
            CommonPopWindow window = new CommonPopWindow(context);
            window.setContentView(view);
            window.setWidth(width);
            window.setHeight(height);
            window.setFocusable(focusable);
            window.setOutsideTouchable(outsideTouchable);
            // A background is needed for outside touches to reach the window.
            window.setBackgroundDrawable(new ColorDrawable(0));
            return window;
        }
    }
}
