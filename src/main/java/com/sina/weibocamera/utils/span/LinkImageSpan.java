/*
 * Replaces a span of text with an icon followed by a title, drawn as one block of fixed height.
 * The constructor measures everything once: the icon is a square of iconWidth, the title starts
 * right after it, and the block width and the text baseline come from the paint's font metrics.
 * getSize reports that width and height to the layout. Draw then centres the block vertically in
 * its line and paints the icon and the title with the span's own paint.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

import com.weibo.balloonfish.R;

public class LinkImageSpan extends ReplacementSpan {

    protected Context mContext;
    private int width;
    private int height;
    protected Drawable defaultIconDrawable;
    /** 图标宽 */
    private int iconWidth;
    private String mTitle;
    private Paint paint;
    /** 正文Y轴基点 */
    private float titleY;
    /** 正文X轴基点 */
    private int titleX;

    public LinkImageSpan(Context context, String title, Drawable defaultIcon) {
        this.mContext = context.getApplicationContext();
        mTitle = title;
        defaultIconDrawable = defaultIcon;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(context.getResources().getDimension(R.dimen.interested_desc_text_size));
        paint.setColor(ContextCompat.getColor(context, R.color.text_color_click_75_105_150_FF4B6996));
        height = context.getResources().getDimensionPixelSize(R.dimen.feed_link_height);
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.feed_link_icon_width);
        defaultIconDrawable.setBounds(0, 0, iconWidth, iconWidth);
        // 预留位置与图标同宽
        width = iconWidth + (int) paint.measureText(mTitle, 0, mTitle.length());
        titleX = iconWidth;

        // 文本基点计算
        FontMetrics fontMetrics = paint.getFontMetrics();
        // With bottom 4, top -30 and ascent -26, textHeight is 4 + 28 = 32; for height 40, titleY
        // is 40 - 4 - 4 = 32, measured from the top of the block.
        float textHeight = fontMetrics.bottom - (fontMetrics.top + fontMetrics.ascent) / 2;
        titleY = height - (height - textHeight) / 2 - fontMetrics.bottom;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        if (fm != null) {
            // Puts the whole block height above the baseline with no descent, so the line is made
            // at least height tall.
            fm.ascent = -height;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
        int bottom, Paint paint) {
        canvas.save();
        // Centres the block in the line, e.g. top 0, bottom 60 and height 40 give transY 10; the
        // paint passed in is not used.
        int transY = top + (bottom - top - height) / 2;
        canvas.translate(x, transY);
        drawCardSpan(canvas);
        canvas.restore();
    }

    private void drawCardSpan(Canvas canvas) {
        canvas.save();
        // Centres the icon within the block height, rounding up: height 40 and icon 25 give
        // ceil(7.5) = 8.
        int offsetY = (int) Math.ceil((height - iconWidth) / 2F);
        canvas.translate(0, offsetY);
        defaultIconDrawable.draw(canvas);
        canvas.restore();
        canvas.drawText(mTitle, titleX, titleY, paint);
    }
}
