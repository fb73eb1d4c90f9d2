/*
 * Implements the engine's face detector with android.media.FaceDetector. Each frame is copied to
 * RGB_565, trimmed to an even width and searched for up to three faces. The mid point of each face
 * found is written into the caller's array, and the listener is told the count.
 */
package com.sina.weibocamera.camerakit.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.weibo.image.core.face.IFaceDetector;

/**
 * Finds faces in frames for the face-shaping filters, with the platform's face detector.
 */
public class FaceDetector implements IFaceDetector {

    public interface Listener {
        void onFacesFound(int count);
    }

    private static final int MAX_FACES = 3;
    private final Listener listener;

    public FaceDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    public int findFaces(Bitmap frame, PointF[] centers) {
        // the platform detector needs RGB_565 and an even width
        Bitmap bitmap = frame.copy(Bitmap.Config.RGB_565, false);
        // An odd width loses its last column, e.g. 641 becomes 640.
        if (bitmap.getWidth() % 2 != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
        }
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES)
                .findFaces(bitmap, faces);
        // Only as many centres as the array holds are filled, so the returned count can be larger
        // than the number written.
        for (int i = 0; i < count && i < centers.length; i++) {
            centers[i] = new PointF();
            faces[i].getMidPoint(centers[i]);
        }
        if (listener != null) {
            listener.onFacesFound(count);
        }
        return count;
    }
}
