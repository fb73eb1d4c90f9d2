package com.sina.weibocamera.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class BitmapUtils {

    /**
     * JPEG bytes of the bitmap, which is recycled afterwards when asked.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Scales the bitmap to the given height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int height) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, int height) {
        return scaleBitmap(bitmap, height);
    }
}
