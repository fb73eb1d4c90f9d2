/*
 * Moves queued texts left at a fixed dp-per-second speed, driven by the frame Runnable that
 * reposts itself every 16 ms while the state is RUNNING. Each step shifts all items by the elapsed
 * time times speed and drops those fully past the left edge. When the newest item's right edge is
 * inside the view, step calls onNeedData, at most once per ASK_INTERVAL. showTexts lays each text
 * out on one line and places it after the last item or at the right edge, whichever is farther.
 * start, stop and reset switch the state, and reset also empties the queue.
 */
package com.sina.weibocamera.ui.view.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One row of floating comments that scroll from right to left. While running it asks its
 * StateListener for more text as soon as the last text has fully entered the row, and again every
 * second while none arrives.
 */
public class DanmuTextView extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_RUNNING = 2;

    private static final long ASK_INTERVAL = 1000;
    private static final long FRAME_DELAY = 16;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Kept in queue order, so the last item is the rightmost; showTexts and step both rely on
     * that.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Pixels per second, 60 dp.
     */
    private final float speed;
    private final float gap;
    private int state = STATE_IDLE;
    /**
     * Time of the previous frame, so each step moves by the real elapsed time, not a fixed 16 ms.
     */
    private long lastFrameTime;
    /**
     * Time of the last onNeedData call; 0 lets the next eligible step ask at once.
     */
    private long lastAskTime;
    private StateListener stateListener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A frame already posted before stop or reset ends the loop here without reposting.
            if (state != STATE_RUNNING) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // e.g. 20 ms since the last frame at 180 px/s (60 dp at density 3) moves every item
            // 3.6 px.
            step((now - lastFrameTime) * speed / 1000f, now);
            lastFrameTime = now;
            postDelayed(this, FRAME_DELAY);
        }
    };

    public DanmuTextView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextSize(sp(14));
        paint.setShadowLayer(dp(1), 0, dp(1), 0x80000000);
        speed = dp(60);
        gap = dp(40);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Queues texts behind the ones already in the row.
     */
    public void showTexts(ArrayList<CharSequence> texts) {
        // getWidth is 0 before layout, so texts queued then start at the left edge.
        float x = getWidth();
        if (!items.isEmpty()) {
            Item last = items.get(items.size() - 1);
            x = Math.max(x, last.x + last.layout.getWidth() + gap);
        }
        for (CharSequence text : texts) {
            // Width is rounded up so the StaticLayout keeps the text on one line.
            int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
            Item item = new Item(new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false), x);
            items.add(item);
            // e.g. a 100 px text at x 720 with a 120 px gap puts the next text at 940.
            x += width + gap;
        }
        // Clearing the ask time lets step ask again as soon as these texts have fully entered.
        lastAskTime = 0;
        invalidate();
    }

    public void start() {
        if (state == STATE_RUNNING) {
            return;
        }
        state = STATE_RUNNING;
        // Resetting the frame time keeps the time spent stopped from turning into one large jump.
        lastFrameTime = SystemClock.uptimeMillis();
        // Removing any pending frame first keeps a single frame loop running.
        removeCallbacks(frame);
        post(frame);
    }

    public void stop() {
        state = STATE_STOPPED;
        removeCallbacks(frame);
    }

    public void reset() {
        stop();
        // stop sets STOPPED, which is then replaced by IDLE.
        state = STATE_IDLE;
        items.clear();
        lastAskTime = 0;
        invalidate();
    }

    private void step(float dx, long now) {
        // Taken before removal, so the step that drops the last item still redraws and clears it
        // from the screen.
        boolean moved = !items.isEmpty();
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            item.x -= dx;
            // The item's right edge has passed the left edge, so none of it is visible.
            if (item.x + item.layout.getWidth() < 0) {
                it.remove();
            }
        }
        // True when the row is empty or the newest text's right edge is inside the view.
        boolean tailEntered = items.isEmpty()
                || items.get(items.size() - 1).x + items.get(items.size() - 1).layout.getWidth() < getWidth();
        if (tailEntered && stateListener != null && now - lastAskTime > ASK_INTERVAL) {
            lastAskTime = now;
            stateListener.onNeedData(this);
        }
        // An empty row has nothing to draw again.
        if (moved) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // One line of text plus 10 dp, which the parent's height spec may still override.
        int height = fm.descent - fm.ascent + (int) dp(10);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Item item : items) {
            canvas.save();
            // Centres each one-line layout vertically in the row.
            canvas.translate(item.x, (getHeight() - item.layout.getHeight()) / 2f);
            item.layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach removed the pending frame but left the state RUNNING, so the loop restarts here
        // with a fresh frame time.
        if (state == STATE_RUNNING) {
            lastFrameTime = SystemClock.uptimeMillis();
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static class Item {
        final StaticLayout layout;
        float x;

        Item(StaticLayout layout, float x) {
            this.layout = layout;
            this.x = x;
        }
    }

    public interface StateListener {
        void onNeedData(DanmuTextView view);
    }
}
