/*
 * Draws a video's on-screen controls as a RelativeLayout overlay (start button, error text, seek
 * bar, cover image, loading animations and a tap mask) and mirrors the state of the VideoPlayer
 * bound to it. The player binds itself through setPlayer, then drives the view with
 * onStateChanged, setProgress, setLoading, hideCover and reset. The view calls back into the
 * player when the start button is tapped or the mask is single-tapped. Mask taps are counted: a
 * second tap before the pending single-tap task runs fires the double-click listener at the last
 * touch-up point. fromCache is captured in the idle states and decides whether the next PREPARING
 * state shows the loading animation.
 */
package com.sina.weibocamera.ui.view.video;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.weibo.balloonfish.R;

public class VideoController extends RelativeLayout implements View.OnClickListener, PlayerController {
    public ImageView startButton;
    public TextView startText;
    public SeekBar seekBar;
    public ImageView coverView;
    public LottieAnimationView loadingView;
    public ImageView cacheLoadingView;
    public View mask;
    private View contentView;
    private VideoPlayer player;
    private boolean fromCache;

    /**
     * Mask taps since the last resolved gesture; it returns to 0 either on a double tap or when
     * singleTapRunnable runs.
     */
    private int tapCount = 0;
    private PointF lastTouchPoint = new PointF();
    /**
     * Window a second tap must land in to count as a double tap instead of two single taps.
     */
    private int tapDelay = 400; //ms
    /**
     * Posted tapDelay after a lone mask tap and toggles playback; it still clears tapCount when no
     * player is bound.
     */
    private Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            tapCount = 0;
            if (player != null)
            if (player.isPlaying()) {
                player.pausePlayback();
            } else {
                player.play();
            }
        }
    };

    private OnDoubleClickListener doubleClickListener;


    public VideoController(Context context) {
        super(context);
        init(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this; inflation must come first because every findViewById below
     * looks inside the inflated layout.
     */
    protected void init(Context context) {
        contentView = inflate(context, R.layout.vw_video_controller, this);
        startButton = findViewById(R.id.media_start);
        startText = findViewById(R.id.media_start_text);
        seekBar = findViewById(R.id.media_seekbar);
        coverView = findViewById(R.id.thumb);
        loadingView = findViewById(R.id.media_loading);
        mask = findViewById(R.id.mask);
        cacheLoadingView = findViewById(R.id.video_cache_loading);
        cacheLoadingView.setVisibility(GONE);
        resetProgress();

        startButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        // No change listener is attached, so moving the bar reports nothing to the player; it only
        // displays progress.
        seekBar.setOnSeekBarChangeListener(null);

        // Example: tap one sets the count to 1 and posts the single-tap task; tap two at 200 ms
        // cancels it, reaches 2 and fires the double click. A tap with no follow-up lets the task
        // toggle play/pause after 400 ms.
        mask.setOnClickListener(view -> {
            removeCallbacks(singleTapRunnable);

            tapCount++;
            if (tapCount == 2) {
                tapCount = 0;
                if (doubleClickListener != null)
                    doubleClickListener.onDoubleClick(lastTouchPoint.x, lastTouchPoint.y);
            } else {
                postDelayed(singleTapRunnable, tapDelay);
            }
        });
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    /**
     * STARTED leaves the cover untouched because hideCover removes it once rendering begins;
     * PREPARED only clears keep-screen-on.
     */
    @Override
    public void onStateChanged(PlayerState state) {
        switch (state) {
            case IDLE:
            case INITIALIZED:
            case END:
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                contentView.setKeepScreenOn(false);
                cacheLoadingView.setVisibility(GONE);
                // Captured while idle so the following PREPARING knows the source is cached: a
                // cached source shows no loading animation, an uncached one does.
                if (player != null && player.isCached()) {
                    fromCache = true;
                } else {
                    fromCache = false;
                }
                break;
            case PREPARING:
                resetProgress();
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);
                if (fromCache) {
                    loadingView.setVisibility(GONE);
                } else {
                    cacheLoadingView.setVisibility(GONE);
                    loadingView.setVisibility(VISIBLE);
                }

                contentView.setKeepScreenOn(true);
                break;
            case STARTED:
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                contentView.setKeepScreenOn(true);
                break;
            case PAUSED:
                coverView.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                contentView.setKeepScreenOn(false);
                break;
            case STOPPED:
                resetProgress();
                coverView.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(true);
                contentView.setKeepScreenOn(false);
                break;
            case ERROR:
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(false);
                contentView.setKeepScreenOn(false);
                break;
            case COMPLETED:
                coverView.setVisibility(VISIBLE);
                // Progress uses the 0–100 scale that VideoPlayer computes, so 100 means the bar is
                // full.
                seekBar.setProgress(100);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(false);
                contentView.setKeepScreenOn(false);
                break;
            case PREPARED:
                contentView.setKeepScreenOn(false);
                break;
        }
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Entering IDLE here also re-evaluates fromCache against the player's current source.
     */
    @Override
    public void reset() {
        resetProgress();
        onStateChanged(PlayerState.IDLE);
    }

    @Override
    public void hideCover() {
        // INVISIBLE rather than GONE keeps the cover's space in the layout.
        coverView.setVisibility(INVISIBLE);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Coordinates are relative to this view, and super still dispatches the event so the mask
     * receives the same touch-up after it has been recorded.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //记录最后一次抬起的坐标，供双击回调使用
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchPoint.set(ev.getX(), ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The cover also routes clicks here, but only the start button's id is acted on.
        if (R.id.media_start == i) {
            // PREPARING and PREPARED match no case, so taps during those states do nothing.
            switch (player.getState()) {
                case IDLE:
                case INITIALIZED:
                case END:
                case PAUSED:
                case STOPPED:
                case ERROR:
                case COMPLETED:
                    player.play();
                    break;
                case STARTED:
                    player.pausePlayback();
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (player != null && player.isCached()) {
                loadingView.setVisibility(GONE);
            } else {
                cacheLoadingView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                if (!loadingView.isAnimating()) {
                    loadingView.playAnimation();
                }
            }

        } else {
            loadingView.setVisibility(GONE);
        }
    }

    protected void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * The text is only visible in the ERROR state.
     */
    public void setErrorText(int resId) {
        startText.setText(resId);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(float x, float y);
    }
}
