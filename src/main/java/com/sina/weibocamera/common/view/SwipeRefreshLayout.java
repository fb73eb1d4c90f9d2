/*
 * Wraps the support pull-to-refresh layout so that screens get the app's highlight colour without
 * setting it themselves.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibocamera.common.R;

/**
 * Pull-to-refresh container of the app, in the app's colours.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /**
     * Adds nothing of its own; it lets callers name the listener through this class, and its
     * instances still fit the support layout's setOnRefreshListener.
     */
    public interface OnRefreshListener
            extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.common_highlight);
    }
}
