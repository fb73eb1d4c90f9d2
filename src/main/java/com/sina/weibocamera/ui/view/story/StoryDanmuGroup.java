/*
 * addComments appends to a pending queue, and start posts the showNext Runnable. Each run adds a
 * bubble for the oldest pending comment, drops the top child once more than three are shown, and
 * reposts itself after 1.5 s. The running flag marks that the loop is posted; the loop clears it
 * when the queue runs dry, and reset and detach clear it too, so start can begin a new loop
 * afterwards. The LayoutTransition animates bubbles as they are added and removed.
 */
package com.sina.weibocamera.ui.view.story;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.utils.span.SpanUtils;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a story segment, shown one after another: each new comment comes in at the
 * bottom and pushes the older ones up, and at most three are on screen.
 */
public class StoryDanmuGroup extends LinearLayout {
    private static final int MAX_VISIBLE = 3;
    private static final long INTERVAL = 1500;

    /**
     * Comments waiting to be shown, oldest first; showNext takes from the front.
     */
    private final List<Comment> pending = new ArrayList<>();
    private boolean running;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (pending.isEmpty()) {
                // The loop ends here; comments added later show only after another start call.
                running = false;
                return;
            }
            addView(createBubble(pending.remove(0)));
            // e.g. with three bubbles shown, a fourth is added and the oldest at the top removed,
            // leaving three.
            if (getChildCount() > MAX_VISIBLE) {
                removeViewAt(0);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public StoryDanmuGroup(Context context) {
        this(context, null);
    }

    public StoryDanmuGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
    }

    public void addComments(List<Comment> comments) {
        if (comments != null) {
            // Adding does not start the sequence; start must be called.
            pending.addAll(comments);
        }
    }

    /**
     * Shows the queued comments; calling it again while they show keeps the running sequence.
     */
    public void start() {
        if (!running) {
            running = true;
            post(showNext);
        }
    }

    public void reset() {
        removeCallbacks(showNext);
        running = false;
        pending.clear();
        // Unlike detach, reset also drops the queue and the bubbles on screen.
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        // The queue and shown bubbles stay, so a later start continues with the next pending
        // comment.
        running = false;
        super.onDetachedFromWindow();
    }

    private TextView createBubble(Comment comment) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (comment.user != null && !TextUtils.isEmpty(comment.user.screenName)) {
            text.append(comment.user.screenName).append("：");
            // The span is set before the comment text is appended, so bold covers only the name
            // and the full-width colon.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(comment.text == null ? "" : comment.text);
        SpanUtils.faceableContent(getContext(), text, DensityUtils.dp2px(14));

        TextView bubble = new TextView(getContext());
        bubble.setText(text);
        bubble.setTextSize(13);
        bubble.setTextColor(0xFFFFFFFF);
        // Long comments are cut to two lines with an ellipsis.
        bubble.setMaxLines(2);
        bubble.setEllipsize(TextUtils.TruncateAt.END);
        bubble.setBackgroundResource(R.drawable.story_danmu_bg);
        int h = DensityUtils.dp2px(10);
        int v = DensityUtils.dp2px(5);
        bubble.setPadding(h, v, h, v);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(6);
        bubble.setLayoutParams(params);
        return bubble;
    }
}
