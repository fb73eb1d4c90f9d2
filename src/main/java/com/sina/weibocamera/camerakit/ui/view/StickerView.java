package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A text sticker laid over a preview: the text box can be dragged, a tap on it reports a click,
 * and it can be drawn into a bitmap for burning into the video or picture.
 */
public class StickerView extends View {

    public interface OnStickerClickListener {
        void onStickerClick();
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mPadding;
    private final int mTouchSlop;
    private String mText = "";
    private int mLeft;
    private int mTop;
    private boolean mShowController = true;
    private OnStickerClickListener mListener;
    private float mDownX;
    private float mDownY;
    private int mDownLeft;
    private int mDownTop;
    private boolean mDragging;
    private boolean mMoved;

    public StickerView(Context context) {
        super(context);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, getResources().getDisplayMetrics()));
        mTextPaint.setShadowLayer(2, 1, 1, 0x80000000);
        mTextPaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setColor(Color.WHITE);
        mPadding = mTextPaint.getTextSize() / 3;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the sticker's text; type 2 is a text sticker, the only kind this view draws.
     */
    public void setContent(String text, int type) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return mTextPaint.getColor();
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        mListener = listener;
    }

    /**
     * The frame around the text shows that this sticker is the one being handled.
     */
    public void setShowDrawController(boolean show) {
        mShowController = show;
        invalidate();
    }

    /**
     * Width and height of the text box, padding included.
     */
    public PointF getTextOriginalSize() {
        float width = 0;
        for (String line : mText.split("\n")) {
            width = Math.max(width, mTextPaint.measureText(line));
        }
        return new PointF(width + 2 * mPadding, lineHeight() * mText.split("\n").length + 2 * mPadding);
    }

    /**
     * Places the top-left corner of the text box.
     */
    public void setPosition(int x, int y) {
        mLeft = x;
        mTop = y;
        invalidate();
    }

    /**
     * The top-left and bottom-right corners of the text box, kept inside this view.
     */
    public Point[] getVertexCoordinate() {
        PointF size = getTextOriginalSize();
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        int left = Math.max(0, Math.min(width - 1, mLeft));
        int top = Math.max(0, Math.min(height - 1, mTop));
        int right = Math.max(left + 1, Math.min(width, (int) (mLeft + size.x)));
        int bottom = Math.max(top + 1, Math.min(height, (int) (mTop + size.y)));
        return new Point[]{new Point(left, top), new Point(right, bottom)};
    }

    /**
     * This view's area with the text drawn and no frame.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawText(new Canvas(bitmap));
        return bitmap;
    }

    private float lineHeight() {
        return mTextPaint.getFontSpacing();
    }

    private void drawText(Canvas canvas) {
        float y = mTop + mPadding - mTextPaint.ascent();
        for (String line : mText.split("\n")) {
            canvas.drawText(line, mLeft + mPadding, y, mTextPaint);
            y += lineHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
        if (mShowController) {
            PointF size = getTextOriginalSize();
            canvas.drawRect(mLeft, mTop, mLeft + size.x, mTop + size.y, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF size = getTextOriginalSize();
                // touches outside the text box go on to the views below
                mDragging = event.getX() >= mLeft && event.getX() <= mLeft + size.x
                        && event.getY() >= mTop && event.getY() <= mTop + size.y;
                mMoved = false;
                mDownX = event.getX();
                mDownY = event.getY();
                mDownLeft = mLeft;
                mDownTop = mTop;
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float dx = event.getX() - mDownX;
                    float dy = event.getY() - mDownY;
                    mMoved |= Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
                    if (mMoved) {
                        setPosition(mDownLeft + (int) dx, mDownTop + (int) dy);
                    }
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
                if (mDragging && !mMoved && mListener != null) {
                    mListener.onStickerClick();
                }
                mDragging = false;
                return true;
            default:
                mDragging = false;
                return true;
        }
    }
}
