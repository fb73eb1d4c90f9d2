package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;

import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

/**
 * An @mention; a tap opens the profile of the user with that screen name. Mode 1 (text shown over
 * a video) draws it bold white, mode 0 in the link colour.
 */
public class AtClickableSpan extends WeiboCameraClicker {
    private final String name;
    private final int color;
    private final boolean bold;

    public AtClickableSpan(Context context, String name, int mode) {
        this.name = name;
        this.bold = mode == 1;
        this.color = bold ? Color.WHITE : ContextCompat.getColor(context, R.color.text_color_click_75_105_150_FF4B6996);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setFakeBoldText(bold);
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        UserActivity.launchByName(widget.getContext(), name);
    }
}
