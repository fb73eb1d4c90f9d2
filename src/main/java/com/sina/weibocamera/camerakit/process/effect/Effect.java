package com.sina.weibocamera.camerakit.process.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic sticker as described by the config.json in its package: picture parts laid over the
 * preview (each an animation of numbered frames) and an optional sound. The reader sets folder.
 */
public class Effect {
    public String name;
    /** File name of the sound in the package, or null. */
    public String music;
    public List<Part> parts = new ArrayList<>();
    /** The unpacked package folder, ending with '/'. */
    public transient String folder;

    public static class Part {
        /** Frame file name prefix: frames are <image>0.png, <image>1.png, ... */
        public String image;
        public int frames = 1;
        public int fps = 15;
        /** Where the part sits, as fractions of the preview: centre x, centre y and width. */
        public float x = 0.5f;
        public float y = 0.5f;
        public float width = 0.5f;
    }

    public String getMusicPath() {
        return music == null ? null : folder + music;
    }

    public String getFramePath(Part part, int frame) {
        return folder + part.image + (frame % Math.max(part.frames, 1)) + ".png";
    }
}
