package com.sina.weibocamera.camerakit.process.sticker;

/**
 * A sticker of the first package format (type "0"): one picture, possibly animated, described
 * by sticker.json.
 */
public class OldSticker {
    public String name;
    /** Frame file name prefix, as in Effect.Part. */
    public String image;
    public int frameCount = 1;
    public int fps = 15;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float scale = 0.5f;
}
