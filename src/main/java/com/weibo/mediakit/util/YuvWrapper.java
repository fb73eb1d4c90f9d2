package com.weibo.mediakit.util;

/**
 * Converts camera preview frames (NV21: the Y plane, then V and U interleaved) into the layouts
 * encoders take: I420 (planar: Y, U, V) or NV12 (semi-planar: Y, then U and V interleaved).
 */
public class YuvWrapper {
    private final int dstWidth;
    private final int dstHeight;

    /**
     * The encoder's frame size, which may be larger than the source frame (see SizeUtil.align):
     * the output is laid out for it, and the rows and columns past the source stay as they are.
     * The source size is given again with every conversion.
     */
    public YuvWrapper(int width, int height) {
        this.dstWidth = width;
        this.dstHeight = height;
    }

    public void convertToPlanar(byte[] src, int width, int height, byte[] dst) {
        int ySize = width * height;
        int dstYSize = dstWidth * dstHeight;
        copyLuma(src, width, height, dst);
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int from = ySize + row * width + 2 * col;
                int to = dstYSize + row * dstWidth / 2 + col;
                dst[to] = src[from + 1];
                dst[to + dstYSize / 4] = src[from];
            }
        }
    }

    public void convertToSemiPlanar(byte[] src, int width, int height, byte[] dst) {
        int ySize = width * height;
        int dstYSize = dstWidth * dstHeight;
        copyLuma(src, width, height, dst);
        for (int row = 0; row < height / 2; row++) {
            for (int i = 0; i + 1 < width; i += 2) {
                int from = ySize + row * width + i;
                int to = dstYSize + row * dstWidth + i;
                dst[to] = src[from + 1];
                dst[to + 1] = src[from];
            }
        }
    }

    /** Copies the Y plane row by row into the wider output rows. */
    private void copyLuma(byte[] src, int width, int height, byte[] dst) {
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, row * width, dst, row * dstWidth, width);
        }
    }
}
