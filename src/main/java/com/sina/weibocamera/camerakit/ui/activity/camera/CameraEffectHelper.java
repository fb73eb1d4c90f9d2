/*
 * Animates a sticker effect over the camera preview by giving each part of the effect its own
 * ImageView in the layer, then swapping each view's picture as time passes. applyEffect first
 * clears any earlier effect. It then sizes and places one view per part from that part's
 * fractional coordinates, records the start time and posts the tick. On each run, the tick asks
 * EffectRender which frame file each part needs at the elapsed time, and decodes a file only when
 * it differs from the one that part already shows. Child view i stays paired with part i because
 * views are added in parts order and clearEffect removes them all together.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectRender;

/**
 * Lays the sticker chosen on the camera over the preview: one picture per part of the effect,
 * placed where the part says and stepped through its animation frames.
 */
public class CameraEffectHelper {
    /**
     * Integer division, so the interval is 66 ms, about 15 ticks a second.
     */
    private static final long FRAME_MS = 1000 / 15;

    private final FrameLayout mLayer;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the helper, so the
     * tick runs on that thread and can touch the views.
     */
    private final Handler mHandler = new Handler();
    private EffectRender mRender;
    private JsonEffect mJsonEffect;
    /**
     * elapsedRealtime milliseconds when the current effect started; the tick measures frame time
     * from here.
     */
    private long mStartTime;
    /** The frame file each part shows now: a part's picture is decoded only when its frame changes. */
    private String[] mShownPaths = new String[0];

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The milliseconds are turned into microseconds for getFramePathAt; for example, 200
            // ms elapsed gives 200000.
            long elapsedUs = (SystemClock.elapsedRealtime() - mStartTime) * 1000;
            // Index i serves both the child view and the part, which holds because applyEffect
            // added exactly one view per part, in order.
            for (int i = 0; i < mLayer.getChildCount(); i++) {
                Effect.Part part = mRender.getEffect().parts.get(i);
                String path = mRender.getFramePathAt(part, elapsedUs);
                // Slots start out null after applyEffect, so the first tick decodes every part
                // once; later ticks decode only when a part's frame changes.
                if (!path.equals(mShownPaths[i])) {
                    mShownPaths[i] = path;
                    ((ImageView) mLayer.getChildAt(i)).setImageBitmap(BitmapFactory.decodeFile(path));
                }
            }
            // The tick reposts itself, so it keeps running until clearEffect removes it.
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public CameraEffectHelper(FrameLayout layer) {
        mLayer = layer;
    }

    public void applyEffect(Effect effect, JsonEffect jsonEffect) {
        // Clearing first drops the old views and the old tick, so the new parts' indices start at
        // child 0.
        clearEffect();
        mRender = new EffectRender(effect);
        mJsonEffect = jsonEffect;
        mShownPaths = new String[effect.parts.size()];
        int width = mLayer.getWidth();
        int height = mLayer.getHeight();
        for (Effect.Part part : effect.parts) {
            ImageView view = new ImageView(mLayer.getContext());
            view.setAdjustViewBounds(true);
            // Part values are fractions of the layer. With width 1080 and part.width 0.25, size is
            // 270 and part.x 0.5 gives a left margin of 540 - 135 = 405; the top margin also
            // subtracts size / 2 because the height follows the picture's aspect.
            int size = (int) (part.width * width);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (part.x * width) - size / 2;
            params.topMargin = (int) (part.y * height) - size / 2;
            mLayer.addView(view, params);
        }
        // The start time is taken after the views exist, so the first tick sees an elapsed time
        // near zero.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.post(mTick);
    }

    public void clearEffect() {
        // Removing the callback before the views stops a pending tick from running against a layer
        // with no children.
        mHandler.removeCallbacks(mTick);
        mLayer.removeAllViews();
        mRender = null;
        mJsonEffect = null;
        mShownPaths = new String[0];
    }

    /**
     * The sticker shown now, or null.
     */
    public JsonEffect getJsonEffect() {
        return mJsonEffect;
    }
}
