/*
 * Holds both a circle and a line band, in pixels, and draws whichever mType selects, stroking its
 * outline and masking everything outside it. The shape and the two detectors come from init, which
 * must run before touches are handled. The GestureDetector moves both shapes on one-finger scrolls
 * and resets them on a double tap. The ScaleGestureDetector scales the radius and band width.
 * onTouchEvent reports the end of a drag that changed something and starts a fade of the mask.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sina.weibocamera.camerakit.process.tool.settings.ShaftSettings;

/**
 * The tilt-shift shape over a square picture: a circle (type 1) or a band around a line
 * (type 2), or nothing (type 0). One finger moves the shape, two fingers size it, a double tap
 * resets it. The blur outside the shape is hinted with a mask that fades after each drag.
 */
public class MoveShaftView extends View {

    public interface ShaftDragListener {
        void onReset();

        void onDragEnd();
    }

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Compared against ShaftSettings.TYPE_NONE, TYPE_CIRCLE and TYPE_LINE.
     */
    private int mType;
    private PointF mCircleCenter = new PointF();
    private float mCircleRadius;
    private float mLineWidth;
    private PointF mLineStart = new PointF();
    private PointF mLineEnd = new PointF();
    private ShaftDragListener mDragListener;
    private Animator.AnimatorListener mAnimatorListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Mask opacity from 0 to 1; it is set to 0.5 on ACTION_DOWN and animated to 0 after ACTION_UP.
     */
    private float mMaskAlpha;
    /** Whether the shape moved or changed size since the finger went down. */
    private boolean mMoved;
    /**
     * The running fade, cancelled when a new touch begins so it cannot overwrite the new opacity.
     */
    private ValueAnimator mFade;

    public MoveShaftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3);
        mLinePaint.setColor(0xFFFFFFFF);
        mMaskPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Positions are in this view's pixels.
     */
    public void init(Context context, int type, PointF circleCenter, float circleRadius, int lineWidth,
                     PointF lineStart, PointF lineEnd, ShaftDragListener dragListener, Animator.AnimatorListener animatorListener) {
        mType = type;
        // Points are copied, so drags never change the caller's objects; the getters, though, hand
        // out these live objects.
        mCircleCenter = new PointF(circleCenter.x, circleCenter.y);
        mCircleRadius = circleRadius;
        mLineWidth = lineWidth;
        mLineStart = new PointF(lineStart.x, lineStart.y);
        mLineEnd = new PointF(lineEnd.x, lineEnd.y);
        mDragListener = dragListener;
        mAnimatorListener = animatorListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // onScroll's distances are the previous position minus the current one, so they
                // are negated to follow the finger. Both shapes move whatever the type, so
                // switching type keeps the position.
                mCircleCenter.offset(-dx, -dy);
                mLineStart.offset(-dx, -dy);
                mLineEnd.offset(-dx, -dy);
                mMoved = true;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetShape();
                mDragListener.onReset();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is applied on top of the running values, and to both the radius and
                // the band width.
                mCircleRadius *= detector.getScaleFactor();
                mLineWidth *= detector.getScaleFactor();
                mMoved = true;
                return true;
            }
        });
        invalidate();
    }

    public void setControlType(int type) {
        mType = type;
        invalidate();
    }

    public PointF getCircleCenter() {
        return mCircleCenter;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public PointF getLineCenterStart() {
        return mLineStart;
    }

    public PointF getLineCenterEnd() {
        return mLineEnd;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    private void resetShape() {
        // On an 800x800 view this gives a radius and band width of 200 and a horizontal line from
        // (0, 400) to (800, 400).
        float size = Math.min(getWidth(), getHeight());
        mCircleCenter.set(getWidth() / 2f, getHeight() / 2f);
        mCircleRadius = size / 4;
        mLineWidth = size / 4;
        mLineStart.set(0, getHeight() / 2f);
        mLineEnd.set(getWidth(), getHeight() / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square, as wide as it may be, like the picture under it
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; the view is always as tall as it is wide.
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no shape, or before init has made the detectors, touches pass through.
        if (mType == ShaftSettings.TYPE_NONE || mGestureDetector == null) {
            return false;
        }
        // Both detectors see every event, the scale detector first.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mFade != null) {
                mFade.cancel();
            }
            // The mask shows at half strength for as long as the finger is down.
            mMaskAlpha = 0.5f;
            mMoved = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // a tap (or the taps of a reset) changed nothing
            if (mMoved) {
                mDragListener.onDragEnd();
            }
            // Fades from the current opacity to 0 over 600 ms, redrawing each frame; the listener
            // from init is told when the fade starts and ends.
            mFade = ValueAnimator.ofFloat(mMaskAlpha, 0f).setDuration(600);
            mFade.addUpdateListener(animation -> {
                mMaskAlpha = (float) animation.getAnimatedValue();
                invalidate();
            });
            mFade.addListener(mAnimatorListener);
            mFade.start();
        }
        invalidate();
        return true;
    }

    /**
     * Adds the sharp band around the line from (sx, sy) to (sx + dx, sy + dy): the line moved
     * half the width to each side. PictureEditActivity cuts the same band out of the blur.
     */
    public static void addBand(Path path, float sx, float sy, float dx, float dy, float width) {
        // The length is at least 1, so a zero-length line gives a degenerate band instead of a
        // division by zero. (nx, ny) is the unit normal (-dy, dx) times half the width. With sx =
        // sy = 0, dx = 100, dy = 0 and a width of 40, the band runs from y = 20 to y = -20.
        float length = (float) Math.max(1, Math.hypot(dx, dy));
        float nx = -dy / length * width / 2;
        float ny = dx / length * width / 2;
        path.moveTo(sx + nx, sy + ny);
        path.lineTo(sx + dx + nx, sy + dy + ny);
        path.lineTo(sx + dx - nx, sy + dy - ny);
        path.lineTo(sx - nx, sy - ny);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path shape = new Path();
        if (mType == ShaftSettings.TYPE_CIRCLE) {
            shape.addCircle(mCircleCenter.x, mCircleCenter.y, mCircleRadius, Path.Direction.CW);
        } else if (mType == ShaftSettings.TYPE_LINE) {
            addBand(shape, mLineStart.x, mLineStart.y, mLineEnd.x - mLineStart.x, mLineEnd.y - mLineStart.y, mLineWidth);
        } else {
            return;
        }
        // The outline is stroked first; the inverse fill type then makes the mask paint everything
        // outside the shape.
        canvas.drawPath(shape, mLinePaint);
        shape.setFillType(Path.FillType.INVERSE_WINDING);
        mMaskPaint.setAlpha((int) (255 * mMaskAlpha));
        canvas.drawPath(shape, mMaskPaint);
    }
}
