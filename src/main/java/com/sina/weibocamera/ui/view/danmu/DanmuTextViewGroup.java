/*
 * Stacks three DanmuTextView rows vertically and feeds them from one shared queue of pending
 * comments. addComments appends to the queue. When a row needs data, the shared mStateListener
 * removes up to two comments from the head of the queue. It renders them as spannable text with
 * faces at 14dp and hands them to that row. Once six or fewer comments are left after a hand-off,
 * the GetMoreListener is asked for more. reset empties the queue and resets every row, while
 * stopAll only stops the rows.
 */
package com.sina.weibocamera.ui.view.danmu;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DanmuTextViewGroup extends LinearLayout {

    private Context mContext;
    private final int mLineCount = 3;

    private ArrayList<DanmuTextView> mTextViews = new ArrayList<DanmuTextView>();
    private ArrayList<Comment> mPendingComments = new ArrayList<Comment>();

    private GetMoreListener mGetMoreListener;

    public DanmuTextViewGroup(Context context) {
        super(context);
        initViews(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Called from every constructor after super(). mStateListener is a field initializer, so it is
     * already set when each row is created here.
     */
    private void initViews(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        for (int i = 0; i < mLineCount; i++) {
            DanmuTextView danmuTextView = new DanmuTextView(mContext);
            danmuTextView.setStateListener(mStateListener);
            mTextViews.add(danmuTextView);
            addView(danmuTextView);
        }
    }

    private DanmuTextView.StateListener mStateListener = new DanmuTextView.StateListener() {

        @Override
        public void onNeedData(DanmuTextView v) {

            // With an empty queue the row gets no showTexts call, and no load is requested from
            // here.
            if (mPendingComments.size() == 0) {
                return;
            }

            ArrayList<CharSequence> comments = new ArrayList<CharSequence>();

            // Takes at most two comments per request, from the head of the queue, so they show in
            // arrival order. With five queued, two are shown and three stay queued.
            int count = mPendingComments.size() > 2 ? 2 : mPendingComments.size();

            for (int i = 0; i < count; i++) {

                SpannableString content = new SpannableString(mPendingComments.remove(0).text);
                SpanUtils.faceableContent(mContext, content, DensityUtils.dp2px(14.0F));
                comments.add(content);
            }

            v.showTexts(comments);

            // Checked after removal. With 8 queued, taking 2 leaves 6 and asks for more, while 9
            // leaves 7 and does not. Each later request at or below the threshold asks again.
            if (mPendingComments.size() <= 6 && mGetMoreListener != null) {
                mGetMoreListener.onGetMore();
            }
        }
    };

    public void setGetMoreListener(GetMoreListener mGetMoreListener) {
        this.mGetMoreListener = mGetMoreListener;
    }

    public void addComments(List<Comment> comments) {

        if (comments != null) {
            mPendingComments.addAll(comments);
        }
    }

    /**
     * With random set, the start index is 0, 1 or 2, and the rows start in rotated order at 0, 800
     * and 1600 ms. A start of 2 gives the order 2, 0, 1. Otherwise all rows start at once.
     */
    public void start(boolean random) {

        if (random) {
            int start = new Random().nextInt(3); // 0,1,2
            for (int i = 0; i < mTextViews.size(); i++) {
                final DanmuTextView view = mTextViews.get((start + i) % 3);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A delayed start is skipped if the row's state is already 2 when the
                        // runnable runs.
                        if (view.getState() != 2) {
                            view.start();
                        }
                    }
                }, 800 * i);
            }
        } else {
            for (DanmuTextView view : mTextViews) {
                view.start();
            }
        }

    }

    public void stopAll() {
        for (DanmuTextView view : mTextViews) {
            view.stop();
        }
    }

    public void reset() {
        mPendingComments.clear();
        for (DanmuTextView view : mTextViews) {
            view.reset();
        }
    }

    public interface GetMoreListener {
        public void onGetMore();
    }

    public int getDataSize() {
        if (mPendingComments!=null) {
            return mPendingComments.size();
        } else {
            return 0;
        }
    }
}
