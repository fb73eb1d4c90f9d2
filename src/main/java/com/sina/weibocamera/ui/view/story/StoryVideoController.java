package com.sina.weibocamera.ui.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.ui.view.video.PlayerController;
import com.sina.weibocamera.ui.view.video.PlayerState;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

/**
 * Overlay of a story segment: the segment's cover until the first video frame shows, and a
 * spinner while the video loads. It takes no touches, so taps reach the page behind it.
 */
public class StoryVideoController extends FrameLayout implements PlayerController {
    private final ImageView cover;
    private final ProgressBar loading;
    private VideoPlayer player;

    public StoryVideoController(Context context) {
        this(context, null);
    }

    public StoryVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the cover of a segment; a picture segment keeps it as its content.
     */
    public void setCover(String url) {
        cover.setVisibility(VISIBLE);
        cover.setImageDrawable(null);
        if (url != null) {
            ImageLoader2.load(url).into(cover);
        }
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onStateChanged(PlayerState state) {
        switch (state) {
            case PREPARING:
                setLoading(true);
                break;
            case STARTED:
            case PAUSED:
            case COMPLETED:
                setLoading(false);
                break;
            default:
                setLoading(false);
                cover.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void setProgress(int progress) {
        // Moving playback means the video is no longer loading.
        if (progress > 0) {
            setLoading(false);
        }
    }

    @Override
    public void reset() {
        setLoading(false);
        cover.setVisibility(VISIBLE);
    }

    @Override
    public void hideCover() {
        cover.setVisibility(INVISIBLE);
    }

    @Override
    public void setLoading(boolean show) {
        loading.setVisibility(show && (player == null || !player.isCached()) ? VISIBLE : GONE);
    }
}
