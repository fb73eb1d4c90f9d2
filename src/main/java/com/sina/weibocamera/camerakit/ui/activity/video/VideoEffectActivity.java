/*
 * Shows the edited clip looping with the edit screen's filters and lets the user paint effect time
 * ranges over it. Each range is kept both in mItems, which the seek bar is given to draw, and in
 * the processor's sequences, and every change to one is made to the other. A 50 ms tick, running
 * only between onResume and onPause, reads the player position and drives the processor, the seek
 * bar and the growth of the range being painted. The singleton FilterSequenceManager supplies
 * earlier ranges at start and, on Done, receives the result for the caller.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterSequenceManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.VideoEffect;
import com.sina.weibocamera.camerakit.process.VideoProcessor;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.weibo.image.core.extra.render.GridRender;
import com.weibo.image.core.extra.render.LightedEdgeRender;
import com.weibo.image.core.extra.render.MirrorRender;
import com.weibo.image.core.extra.render.ShakeRender;
import com.weibo.image.core.extra.render.SoulRender;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.SobelEdgeDetectionRender;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessSurfaceView;
import com.weibo.image.ext.video.VideoSource;
import com.weibo.image.ext.video.input.VideoFileInput;
import com.weibo.image.ext.video.player.VideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Time effects on the clip: holding an effect button paints that effect over the time that plays
 * meanwhile; undo drops the last range; reverse plays the clip backwards. "Done" leaves the
 * ranges and the reverse choice in FilterSequenceManager for the edit screen.
 */
public class VideoEffectActivity extends BaseActivity {
    private static final String KEY_PARAMS = "key_params";
    /**
     * One colour per effect button, matched by index with effectRender; the names array must have
     * no more entries than these six, since each button takes COLORS[i].
     */
    private static final int[] COLORS = {0xCCFF3B30, 0xCCFFCC00, 0xCC4CD964, 0xCC34AADC, 0xCCAF52DE, 0xCCFF8200};

    /**
     * The edit screen's sound and filters, so the preview here looks the same.
     */
    public static class VideoEffectParams implements Serializable {
        private static final long serialVersionUID = 0L;

        public boolean keepSourceAudio;
        public String videoPath;
        public boolean hasPrimaryFilter;
        public boolean hasSecondaryFilter;
        public boolean hasTertiaryFilter;
        public boolean hasColorAdjust;
        public boolean hasFilter;
        public int primaryProgress;
        public int secondaryProgress;
        public int tertiaryProgress;
        public int colorAdjustProgress;
        public int filterId;
    }

    /**
     * Params travel as a Serializable extra; this activity sets RESULT_OK only on Done.
     */
    public static void launch(Activity activity, VideoEffectParams params, int requestCode) {
        Intent intent = new Intent(activity, VideoEffectActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    private final Handler mHandler = new Handler();
    private final List<SequenceSeekBar.SequenceItem> mItems = new ArrayList<>();
    private VideoProcessor mProcessor;
    private SequenceSeekBar mSeekBar;
    private TextView mReverseView;
    /**
     * The range that grows while an effect button is held; null when no button is down.
     */
    private SequenceSeekBar.SequenceItem mPainting;
    private boolean mReverse;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The position is read once per run, so the processor, the seek bar and the painted
            // range all see the same time.
            long position = positionUs();
            mProcessor.seekTo(position);
            mSeekBar.setDuration(mProcessor.getDuration() * 1000);
            mSeekBar.setProgress(position);
            // The end only moves forward: when the looping clip wraps to the start, position drops
            // below endTime and the range stops growing.
            if (mPainting != null && position > mPainting.endTime) {
                mPainting.endTime = position;
            }
            mHandler.postDelayed(this, 50);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_effect);
        VideoEffectParams params = (VideoEffectParams) getIntent().getSerializableExtra(KEY_PARAMS);
        mProcessor = new VideoProcessor((ProcessRelativeContainer) findViewById(R.id.effect_frame),
                (ProcessSurfaceView) findViewById(R.id.effect_surface));
        mProcessor.setFilters(editFilters(params));
        VideoSource.Options options = new VideoSource.Options();
        options.setSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        options.setLooping(true);
        // Source audio plays at full volume or is muted, as the edit screen chose.
        options.setVolume(params.keepSourceAudio ? 1F : 0F);
        mProcessor.setVideoSource(Uri.parse(params.videoPath), options);

        // Ranges from an earlier visit go back into both mItems and the processor; a null sequence
        // leaves the list empty and reverse off, as does a null effect.
        FilterSequenceManager.FilterSequence sequence = FilterSequenceManager.getInstance().getSequence();
        if (sequence != null) {
            for (SequenceSeekBar.SequenceItem item : sequence.items) {
                mItems.add(item);
                mProcessor.addSequence(item);
            }
            mReverse = sequence.effect != null && sequence.effect.isReverse();
        }

        mSeekBar = (SequenceSeekBar) findViewById(R.id.effect_seek_bar);
        mSeekBar.setItems(mItems);
        mSeekBar.setOnSeekListener(timeUs -> {
            VideoPlayer player = player();
            if (player != null) {
                // The seek bar works in positionUs's unit, so dividing by 1000 undoes that:
                // 2,500,000 becomes 2500.
                player.seekTo(timeUs / 1000);
            }
        });
        addEffectButtons();
        mReverseView = (TextView) findViewById(R.id.effect_reverse);
        mReverseView.setSelected(mReverse);
        mReverseView.setOnClickListener(v -> {
            // Only flips the flag and the button's look; the choice is written out as a
            // VideoEffect on Done.
            mReverse = !mReverse;
            mReverseView.setSelected(mReverse);
        });
        findViewById(R.id.effect_undo).setOnClickListener(v -> {
            if (!mItems.isEmpty()) {
                mItems.remove(mItems.size() - 1);
                // The processor is cleared and refilled from the shortened list, in order, so its
                // sequences match mItems again.
                mProcessor.clearSequences();
                for (SequenceSeekBar.SequenceItem item : mItems) {
                    mProcessor.addSequence(item);
                }
                mSeekBar.invalidate();
            }
        });
        // Cancel leaves FilterSequenceManager as it was, so earlier ranges survive.
        findViewById(R.id.effect_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.effect_done).setOnClickListener(v -> {
            FilterSequenceManager.FilterSequence result = new FilterSequenceManager.FilterSequence();
            // A copy of the list, so later changes to mItems do not alter what was stored; the
            // items inside are the same objects.
            result.items = new ArrayList<>(mItems);
            result.effect = new VideoEffect(mReverse ? VideoEffect.TYPE_REVERSE : VideoEffect.TYPE_NONE);
            FilterSequenceManager.getInstance().setSequence(result);
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Rebuilds the edit screen's chain in fixed order: the chosen filter, then primary, secondary,
     * tertiary and colour adjust, each only if its flag is set. An id that FilterManager does not
     * return adds nothing.
     */
    private List<Filter> editFilters(VideoEffectParams params) {
        List<Filter> filters = new ArrayList<>();
        FilterExt filter = params.hasFilter ? FilterManager.getInstance().getFilterById(params.filterId) : null;
        if (filter != null) {
            filters.add(filter);
        }
        if (params.hasPrimaryFilter) {
            filters.add(adjusted(FilterManager.getInstance().createPrimaryFilter(), params.primaryProgress));
        }
        if (params.hasSecondaryFilter) {
            filters.add(adjusted(FilterManager.getInstance().createSecondaryFilter(), params.secondaryProgress));
        }
        if (params.hasTertiaryFilter) {
            filters.add(adjusted(FilterManager.getInstance().createTertiaryFilter(), params.tertiaryProgress));
        }
        if (params.hasColorAdjust) {
            filters.add(adjusted(FilterManager.getInstance().createColorAdjustFilter(), params.colorAdjustProgress));
        }
        return filters;
    }

    private static Filter adjusted(Filter filter, int progress) {
        filter.getAdjuster().setInitProgress(progress);
        return filter;
    }

    /**
     * Index 0 to 4 each pick their own render; every other index gives MirrorRender.
     */
    private static BasicRender effectRender(int index) {
        switch (index) {
            case 0:
                return new SoulRender();
            case 1:
                return new GridRender();
            case 2:
                return new SobelEdgeDetectionRender();
            case 3:
                return new ShakeRender();
            case 4:
                return new LightedEdgeRender();
            default:
                return new MirrorRender();
        }
    }

    private void addEffectButtons() {
        LinearLayout buttons = (LinearLayout) findViewById(R.id.effect_buttons);
        String[] names = getResources().getStringArray(R.array.video_effect_names);
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView button = new TextView(this);
            button.setText(names[i]);
            button.setTextColor(0xFFFFFFFF);
            button.setGravity(android.view.Gravity.CENTER);
            button.setBackgroundColor(COLORS[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 0, 4, 0);
            buttons.addView(button, params);
            // Returning true for every event keeps the gesture on this button, so UP or CANCEL
            // arrives and ends the painting.
            button.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startEffect(index);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only stops growth; the range keeps the end the tick last gave it.
                    mPainting = null;
                }
                return true;
            });
        }
    }

    private void startEffect(int index) {
        SequenceSeekBar.SequenceItem item = new SequenceSeekBar.SequenceItem();
        // A range starts with zero length at the current position and grows only through the tick
        // while the button is held.
        item.startTime = positionUs();
        item.endTime = item.startTime;
        item.color = COLORS[index];
        item.filters.add(FilterManager.withAdjuster(new FilterExt(), effectRender(index)));
        mItems.add(item);
        mProcessor.addSequence(item);
        // A second press replaces mPainting, so only the newest range grows.
        mPainting = item;
    }

    private VideoPlayer player() {
        // Null when the input is not a VideoFileInput, which makes positionUs 0 and the seek
        // listener do nothing.
        return mProcessor.getInput() instanceof VideoFileInput ? ((VideoFileInput) mProcessor.getInput()).getPlayer() : null;
    }

    private long positionUs() {
        VideoPlayer player = player();
        // Player position times 1000, the unit of the seek bar and the ranges: 2500 gives
        // 2,500,000.
        return player == null ? 0 : player.getCurrentPosition() * 1000;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProcessor.resume();
        // Posted here and removed in onPause, so the tick never runs while paused.
        mHandler.post(mTick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mTick);
        mProcessor.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProcessor.destroy();
    }
}
