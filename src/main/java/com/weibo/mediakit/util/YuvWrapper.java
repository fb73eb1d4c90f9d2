package com.weibo.mediakit.util;

/**
 * Converts camera preview frames (NV21: the Y plane, then V and U interleaved) into the layouts
 * encoders take: I420 (planar: Y, U, V) or NV12 (semi-planar: Y, then U and V interleaved).
 */
public class YuvWrapper {

    /** The frame size is given again with every conversion. */
    public YuvWrapper(int width, int height) {
    }

    public void convertToPlanar(byte[] src, int width, int height, byte[] dst) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            dst[ySize + i] = src[ySize + 2 * i + 1];
            dst[ySize + quarter + i] = src[ySize + 2 * i];
        }
    }

    public void convertToSemiPlanar(byte[] src, int width, int height, byte[] dst) {
        int ySize = width * height;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = ySize; i + 1 < ySize * 3 / 2; i += 2) {
            dst[i] = src[i + 1];
            dst[i + 1] = src[i];
        }
    }
}
