/*
 * Ties one MediaPlayer's lifecycle to this view's surface texture. setVideoUri builds and prepares
 * a fresh player, and the surface is attached by whichever of setVideoUri and
 * onSurfaceTextureAvailable runs second, so their order does not matter. start and pause record
 * the caller's wish in mStartWhenPrepared for the prepared callback to honour. updateTransform
 * reshapes the stretched texture whenever the video size, the view size or the scale type changes.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video into a TextureView with android.media.MediaPlayer. The player is prepared as
 * soon as the uri is set and gets the surface when it becomes available; start() before the
 * player is prepared starts it once it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /** Fills the view, cropping the video. */
        CENTER_CROP,
        /** Whole video, centred and scaled to fit the view. */
        CENTER
    }

    /**
     * Replaced on each setVideoUri and null after release or a failed setup, so every use checks
     * it.
     */
    private MediaPlayer mPlayer;
    private Surface mSurface;
    /**
     * Set by the prepared callback and cleared by release; start and pause touch the player only
     * while it is true, because a MediaPlayer cannot start or pause before it is prepared.
     */
    private boolean mPrepared;
    /**
     * The caller's last start or pause, read when preparation finishes to decide whether to play.
     */
    private boolean mStartWhenPrepared;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    public void setVideoUri(Context context, Uri uri) {
        // Releasing the old player also clears mPrepared and any pending start, so a start() made
        // before this call is dropped; call start afterwards.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mStartWhenPrepared) {
                mp.start();
            }
        });
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            updateTransform();
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        try {
            mPlayer.setDataSource(context, uri);
            // The surface may already exist when the uri changes; otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed setup the view holds no player, and start and pause then only update
            // the flag.
            release();
        }
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        // The flag is cleared even before preparation, so a player still preparing will not start
        // on its own.
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Until both the video size and a laid-out view size are known there is nothing to scale;
        // the next size callback tries again.
        if (mVideoWidth == 0 || mVideoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The texture is stretched over the view; scale it back to the video's aspect.
        float sx = (float) mVideoWidth / viewWidth;
        float sy = (float) mVideoHeight / viewHeight;
        // Example: a 1080x1920 view and a 1920x1080 video give sx 1.78 and sy 0.5625. CENTER_CROP
        // divides by the smaller value, scaling x by 3.16 and y by 1, so the height fills and the
        // sides are cropped. CENTER divides by the larger value, scaling x by 1 and y by 0.32, so
        // the width fits with bands above and below.
        float fit = mScaleType == ScaleType.CENTER_CROP ? Math.min(sx, sy) : Math.max(sx, sy);
        Matrix matrix = new Matrix();
        // Scaling about the view's centre keeps the video centred.
        matrix.setScale(sx / fit, sy / fit, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is part of the scale, so a resize must recompute it.
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If no player exists yet, setVideoUri attaches this surface when it creates one.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            // The player lets go of the surface before the surface itself is released.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
