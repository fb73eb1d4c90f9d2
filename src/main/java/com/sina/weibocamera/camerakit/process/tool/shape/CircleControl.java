package com.sina.weibocamera.camerakit.process.tool.shape;

import android.graphics.PointF;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.BasicRender;

/**
 * The round sharp area of the tilt-shift tool, in fractions of the picture: its centre (y counted
 * from the bottom) and radius. The scale (0 to 1) switches the blur around it off and on.
 */
public class CircleControl {
    private final Adjuster adjuster = new Adjuster(new BasicRender());
    private PointF center = new PointF(0.5f, 0.5f);
    private float size = 0.3f;
    private float scale = 1f;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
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
