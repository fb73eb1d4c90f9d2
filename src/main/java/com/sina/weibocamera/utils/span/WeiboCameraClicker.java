package com.sina.weibocamera.utils.span;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's clickable spans: no underline, and a click clears the pressed-span highlight
 * that the touch handlers set with Selection.
 */
public class WeiboCameraClicker extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof TextView) {
            CharSequence text = ((TextView) widget).getText();
            if (text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }
    }
}
