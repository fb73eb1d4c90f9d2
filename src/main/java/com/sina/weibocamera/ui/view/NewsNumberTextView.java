/*
 * Styles a small white-text badge once in init and keeps it hidden until updateNews gets a
 * positive number.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sina.weibocamera.common.utils.DensityUtils;
import com.weibo.balloonfish.R;

/**
 * Red dot with the number of new items; hidden at zero, "99+" above 99.
 */
public class NewsNumberTextView extends TextView {

    public NewsNumberTextView(Context context) {
        super(context);
        init();
    }

    public NewsNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.views_news_number_bg);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        int size = DensityUtils.dp2px(16);
        // Equal minimum width and height keep a one-digit badge square, while the side padding
        // lets longer text widen it.
        setMinWidth(size);
        setMinHeight(size);
        setPadding(DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4), 0);
        setVisibility(GONE);
    }

    public void updateNews(int num) {
        // Zero or negative hides the badge and leaves its old text unchanged.
        if (num <= 0) {
            setVisibility(GONE);
        } else {
            // e.g. 150 shows "99+", 42 shows "42".
            setText(num > 99 ? "99+" : String.valueOf(num));
            setVisibility(VISIBLE);
        }
    }
}
