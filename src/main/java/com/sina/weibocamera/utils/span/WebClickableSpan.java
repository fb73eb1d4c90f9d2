package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;

import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.weibo.balloonfish.R;

/**
 * A web link in a text; a tap opens it in the in-app browser, which takes the title from the page.
 */
public class WebClickableSpan extends WeiboCameraClicker {
    private final String url;
    private final int color;

    public WebClickableSpan(Context context, String url) {
        this.url = url;
        this.color = ContextCompat.getColor(context, R.color.text_color_click_75_105_150_FF4B6996);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        SimpleWebViewActivity.jumpToThis(widget.getContext(), url, "");
    }
}
