/*
 * Clickable text span that draws its text in a fixed color with no underline and hands each click
 * to the listener given to the constructor; with a null listener, clicks do nothing.
 */
package com.sina.weibocamera.utils.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CommonClickSpan extends ClickableSpan {

    public CommonClickSpan(CommonClickListener listener){
        this.listener = listener;
    }

    CommonClickListener listener;

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(-6447715);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null){
            listener.onSpanClick(widget);
        }
    }


}
