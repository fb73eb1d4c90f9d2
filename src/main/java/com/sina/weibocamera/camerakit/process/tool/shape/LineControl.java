package com.sina.weibocamera.camerakit.process.tool.shape;

import android.graphics.PointF;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.BasicRender;

/**
 * The straight sharp band of the tilt-shift tool, in fractions of the picture: the centre line
 * from start to end (y counted from the bottom) and the band's width. The scale (0 to 1)
 * switches the blur around it off and on.
 */
public class LineControl {
    private final Adjuster adjuster = new Adjuster(new BasicRender());
    private PointF start = new PointF(0f, 0.5f);
    private PointF end = new PointF(1f, 0.5f);
    private float width = 0.2f;
    private float scale = 1f;

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF start) {
        this.start = start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setEnd(PointF end) {
        this.end = end;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        adjuster.setProgress(Math.round(scale * 100));
    }

    public Adjuster getAdjuster() {
        return adjuster;
    }
}
