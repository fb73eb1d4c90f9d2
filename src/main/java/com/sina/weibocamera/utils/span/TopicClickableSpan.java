/*
 * Clickable span that draws topic text in white with no underline and passes clicks on to the
 * WeiboCameraClicker it extends; the constructor keeps only the text.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public class TopicClickableSpan extends WeiboCameraClicker {
  private String mText;

  public TopicClickableSpan(Context mContext, String text) {
    this.mText = text;
  }

  @Override public void updateDrawState(TextPaint ds) {
    ds.setColor(Color.WHITE);
    ds.setUnderlineText(false);
  }

  @Override public void onClick(View widget) {
    super.onClick(widget);
    if (TextUtils.isEmpty(mText)) return;
  }
}
