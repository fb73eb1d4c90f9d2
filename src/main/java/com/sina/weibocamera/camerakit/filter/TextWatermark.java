package com.sina.weibocamera.camerakit.filter;

import java.io.Serializable;

/**
 * A text sticker burnt into an exported video: the picture file of the text, its top-left corner
 * in video pixels, and the scale from screen to video pixels.
 */
public class TextWatermark implements Serializable {
    private static final long serialVersionUID = 0L;

    public String path;
    public int x;
    public int y;
    public float scale;
}
