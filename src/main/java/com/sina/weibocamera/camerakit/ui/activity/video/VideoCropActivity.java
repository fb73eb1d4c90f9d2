/*
 * Trims a picked video to a range chosen on a crop bar. onCreate reads the duration and rotation,
 * loops the preview and loads eight evenly spaced thumbnails in the background. The crop bar's
 * start and end are fractions of the duration. Done turns them into microseconds and runs trim on
 * a background task while a progress dialog shows. On success the edit screen opens with the
 * output file; on failure a toast appears and playback resumes.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.ui.view.VideoCropBar;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.task.AsyncTaskBase;
import com.sina.weibocamera.common.view.TextureVideoView;

import java.nio.ByteBuffer;

/**
 * Trims a video picked from the gallery (extra key_uri) to the range chosen on the crop bar over
 * its frames, then opens the edit screen with the trimmed copy.
 */
public class VideoCropActivity extends BaseActivity {
    public static final String KEY_URI = "key_uri";
    /**
     * The number of thumbnails, and the divisor for each thumbnail's width.
     */
    private static final int FRAME_COUNT = 8;
    /**
     * The shortest allowed trim. It is given to the crop bar as a fraction, so a 10000 ms video
     * gets 0.1.
     */
    private static final long MIN_DURATION_MS = 1000;

    @BindView(R.id.crop_video_view)
    TextureVideoView mVideoView;
    @BindView(R.id.crop_frame_layout)
    View mCropLayout;
    @BindView(R.id.crop_frame_list)
    RecyclerView mFrameRecycler;
    @BindView(R.id.crop_bar)
    VideoCropBar mCropBar;
    @BindView(R.id.crop_tip)
    TextView mCutTimeTip;

    private Uri mUri;
    private long mDurationMs;
    /** The video's rotation in degrees, which the trimmed copy keeps. */
    private int mRotation;
    /**
     * Written by the background loader; a slot stays null if its frame was not fetched.
     */
    private final Bitmap[] mFrames = new Bitmap[FRAME_COUNT];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        ButterKnife.bind(this);
        mUri = getIntent().getParcelableExtra(KEY_URI);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, mUri);
            // A missing or unparsable duration stays 0, as it does when setDataSource throws, and
            // the check below then closes the screen.
            mDurationMs = IntUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
            mRotation = IntUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released whether or not reading succeeded.
            release(retriever);
        }
        if (mDurationMs <= 0) {
            ToastUtils.show(R.string.video_not_exist);
            finish();
            return;
        }
        mVideoView.setVideoUri(this, mUri);
        // Restarting on completion makes the preview loop.
        mVideoView.setOnCompletionListener(mp -> mVideoView.start());
        mVideoView.start();

        mCropBar.setMinRange(MIN_DURATION_MS * 1f / mDurationMs);
        mCropBar.setOnRangeChangeListener((start, end) -> showTip());
        showTip();
        mFrameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFrameRecycler.setAdapter(new FrameAdapter());
        loadFrames();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void showTip() {
        // With a start of 0.2, an end of 0.7 and 10000 ms, the tip shows 5.0 seconds.
        mCutTimeTip.setText(getString(R.string.crop_tip, (mCropBar.getEnd() - mCropBar.getStart()) * mDurationMs / 1000f));
    }

    private void loadFrames() {
        new AsyncTaskBase() {
            @Override
            protected void runInBackground() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(VideoCropActivity.this, mUri);
                    for (int i = 0; i < FRAME_COUNT; i++) {
                        // Frame i is taken at i/8 of the duration, in microseconds; for 8000 ms,
                        // frame 3 is at 3000000. The last frame is at 7/8, and each frame snaps to
                        // the nearest sync frame.
                        mFrames[i] = retriever.getFrameAtTime(mDurationMs * 1000 * i / FRAME_COUNT, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    release(retriever);
                }
            }

            @Override
            protected void onFinished() {
                // Rebinds all eight cells with whatever frames were loaded; missing ones stay
                // blank.
                mFrameRecycler.getAdapter().notifyDataSetChanged();
            }
        }.start();
    }

    @OnClick(R.id.crop_cancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.crop_done)
    void onDoneClick() {
        // Fraction times milliseconds times 1000 gives microseconds; 0.25 of 8000 ms is 2000000.
        long startUs = (long) (mCropBar.getStart() * mDurationMs * 1000);
        long endUs = (long) (mCropBar.getEnd() * mDurationMs * 1000);
        String output = FileUtils.randomName(3) + ".mp4";
        // Playback stops during the trim and resumes only if the trim fails.
        mVideoView.pause();
        showProgressDialog(R.string.crop_processing);
        new AsyncTaskBase() {
            // Set on the background side and read in onFinished to choose between opening the edit
            // screen and showing a toast.
            boolean done;

            @Override
            protected void runInBackground() {
                done = trim(VideoCropActivity.this, mUri, output, startUs, endUs, mRotation);
            }

            @Override
            protected void onFinished() {
                dismissProgressDialog();
                if (done) {
                    Intent intent = new Intent(VideoCropActivity.this, VideoEditActivity.class);
                    intent.putExtra(VideoEditActivity.KEY_VIDEO, new PublishVideo(output));
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.show(R.string.crop_failed);
                    mVideoView.start();
                }
            }
        }.start();
    }

    /**
     * Copies the samples of every track from startUs to endUs into a new MP4, times shifted to
     * start at 0, keeping the rotation (degrees, as onCreate read it).
     */
    static boolean trim(Context context, Uri src, String dst, long startUs, long endUs, int rotation) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, src, null);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The orientation hint has to be set before start, so the copy keeps the source's
            // rotation.
            muxer.setOrientationHint(rotation);
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                // Every track is selected, and tracks[i] maps extractor index i to its muxer index
                // for writeSampleData.
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
            }
            // start comes after all addTrack calls, because tracks cannot be added once the muxer
            // has started.
            muxer.start();
            // Seeking to the sync sample at or before startUs lets the copy begin on a key frame;
            // samples earlier than startUs are clamped to time 0 below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The loop ends at the end of the stream or at the first sample, from any track, later
            // than endUs.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
                info.offset = 0;
                // A sample at 1950000 with startUs at 2000000 is written at 0, not at a negative
                // time.
                info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // Reaching stop without an exception is the only path that returns true.
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both objects are released on every path; muxer is still null if its constructor
            // threw.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * A failure while releasing is logged and ignored, so it cannot replace the caller's outcome.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }

    /**
     * Eight fixed cells, each an eighth of the screen wide; a cell whose frame is null shows only
     * its dark background.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(0xFF333333);
            view.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.getScreenWidth() / FRAME_COUNT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(mFrames[position]);
        }

        @Override
        public int getItemCount() {
            return FRAME_COUNT;
        }
    }
}
