package com.sina.weibocamera.ui.view.video;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

/**
 * TextureView that shows a video of videoWidth x videoHeight whole and undistorted, centred in
 * the view (letterboxed when the aspect ratios differ).
 */
public class ScalableTextureView extends TextureView {
    protected int videoWidth;
    protected int videoHeight;

    public ScalableTextureView(Context context) {
        super(context);
    }

    public void updateVideoScale() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The texture is stretched to the view, so undo the stretch and fit the video inside.
        float fit = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        float scaleX = videoWidth * fit / viewWidth;
        float scaleY = videoHeight * fit / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }
}
