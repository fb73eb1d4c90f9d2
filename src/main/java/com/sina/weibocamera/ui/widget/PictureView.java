/*
 * Shows a status picture as a centre-cropped thumbnail. When the picture carries a valid crop
 * rectangle, the loaded bitmap is replaced by the cropped part once loading finishes.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ezandroid.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.weibo.balloonfish.R;

/**
 * Preview of a status picture. When the picture was cropped in the editor, only the cropped part
 * is shown.
 */
public class PictureView extends ImageView {

    public PictureView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * A null status or picture shows the default icon and starts no load.
     */
    public void updateView(Status status, Pic pic) {
        if (status == null || pic == null) {
            setImageResource(R.drawable.icon_default);
            return;
        }
        // Prefers the thumbnail address and falls back to the small picture.
        String url = pic.thumbnailPic != null ? pic.thumbnailPic : pic.smallPic;
        final Pic.Cropping crop = pic.cropping;
        ImageLoader2.load(url).placeholder(R.drawable.icon_default).listener(new SimpleImageLoadingListener() {
            // Runs after the loader has set the full bitmap, so a rejected crop leaves the whole
            // picture showing.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The crop corners are fractions of the picture's width and height.
                if (bitmap != null && crop != null && crop.x_1 >= 0 && crop.y_1 >= 0
                        && crop.x_2 > crop.x_1 && crop.y_2 > crop.y_1 && crop.x_2 <= 1 && crop.y_2 <= 1) {
                    // Example: x_1 0.25 and x_2 0.75 on a 400-pixel-wide bitmap give x 100 and w
                    // 200. Truncation keeps x + w within the width.
                    int x = (int) (crop.x_1 * bitmap.getWidth());
                    int y = (int) (crop.y_1 * bitmap.getHeight());
                    int w = (int) ((crop.x_2 - crop.x_1) * bitmap.getWidth());
                    int h = (int) ((crop.y_2 - crop.y_1) * bitmap.getHeight());
                    // Very thin crops can truncate to zero pixels, which createBitmap would
                    // reject.
                    if (w > 0 && h > 0) {
                        setImageBitmap(Bitmap.createBitmap(bitmap, x, y, w, h));
                    }
                }
            }
        }).into(this);
    }
}
