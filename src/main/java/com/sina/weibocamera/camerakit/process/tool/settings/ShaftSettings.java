package com.sina.weibocamera.camerakit.process.tool.settings;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.tool.shape.CircleControl;
import com.sina.weibocamera.camerakit.process.tool.shape.LineControl;
import com.weibo.image.core.filter.Adjuster;

/**
 * Settings of the tilt-shift (移轴) tool: which sharp shape is used (0 none, 1 circle, 2 line)
 * and the two shapes.
 */
public class ShaftSettings {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_LINE = 2;

    private final CircleControl circle = new CircleControl();
    private final LineControl line = new LineControl();
    private int controlType = TYPE_NONE;

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    /** The adjuster of the shape in use, or null for none. */
    public Adjuster getAdjuster() {
        switch (controlType) {
            case TYPE_CIRCLE:
                return circle.getAdjuster();
            case TYPE_LINE:
                return line.getAdjuster();
            default:
                return null;
        }
    }

    public int getName() {
        return R.string.tool_shift_shaft;
    }

    public CircleControl getCircle() {
        return circle;
    }

    public LineControl getLine() {
        return line;
    }
}
