/*
 * Keeps a video player and a render pipeline in step for the edit preview. The pipeline is built
 * lazily. setVideoSource releases any previous player, reads the file's MediaInfo and drops the
 * pipeline, so the next call that needs one builds it at the new video size. That rebuild applies
 * the stored filters, effect sequences and face detector again. Filters and sequences live in this
 * object's own lists, which is why they survive a source change. Player calls are skipped while no
 * input exists, and destroy releases both the player and the pipeline.
 */
package com.sina.weibocamera.camerakit.process;

import android.net.Uri;
import android.view.SurfaceHolder;

import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessSurfaceView;
import com.weibo.image.engine.filter.graph.FilterGraph.FilterGraphNode;
import com.weibo.image.engine.video.RenderPipeline;
import com.weibo.image.ext.video.VideoSource;
import com.weibo.image.ext.video.input.VideoFileInput;
import com.weibo.mediakit.MediaInfo;
import com.weibo.mediakit.MediaTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The edit screen's video preview: plays the source video on the surface view and keeps the
 * filters and the timed effect sequences in a render pipeline, which follows the playback time.
 */
public class VideoProcessor {
    private final ProcessRelativeContainer containerView;
    private final ProcessSurfaceView surfaceView;
    private final List<Filter> filters = new ArrayList<>();
    /**
     * Timed effect nodes in the order they were added, with the latest on top.
     */
    private final Stack<FilterGraphNode> sequences = new Stack<>();
    private RenderPipeline pipeline;
    private VideoFileInput input;
    private File sourceFile;
    /**
     * Starts as an empty MediaInfo, so the size and duration getters can be called before any
     * source is set.
     */
    private MediaInfo mediaInfo = new MediaInfo();
    private FaceDetector faceDetector;

    public VideoProcessor(ProcessRelativeContainer containerView, ProcessSurfaceView surfaceView) {
        this.containerView = containerView;
        this.surfaceView = surfaceView;
        // A surface that becomes ready after the input was built, or is created again, is handed
        // to the player here.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (input != null) {
                    input.getPlayer().setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setFaceDetect(FaceDetector faceDetector) {
        this.faceDetector = faceDetector;
        // Also kept in the field, so a pipeline rebuilt after a source change gets the same
        // detector.
        pipeline().setFaceDetect(faceDetector);
    }

    /** Plays the video at uri (a file path) with the options; the previous source is released. */
    public void setVideoSource(Uri uri, VideoSource.Options options) {
        if (input != null) {
            input.getPlayer().release();
            input = null;
        }
        // A Uri without a path part falls back to its whole text as the file path.
        String path = uri.getPath() != null ? uri.getPath() : uri.toString();
        sourceFile = new File(path);
        mediaInfo = MediaTools.getMediaInfo(path);
        // Dropped here, not destroyed, so the next pipeline() call builds one sized for the new
        // video.
        pipeline = null;
        SurfaceHolder holder = surfaceView.getHolder();
        // The holder is passed only when its surface is valid; otherwise the surfaceCreated
        // callback attaches the display later.
        boolean surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        try {
            input = new VideoFileInput(surfaceView.getContext(), new VideoSource(Uri.fromFile(sourceFile), options),
                    surfaceReady ? holder : null);
        } catch (IOException | RuntimeException e) {
            // a file the player cannot open leaves the preview empty
            e.printStackTrace();
        }
    }

    public VideoFileInput getInput() {
        return input;
    }

    /** The file being shown, which the exporter reads. */
    public File getOutputFile() {
        return sourceFile;
    }

    public ProcessRelativeContainer getContainerView() {
        return containerView;
    }

    public int getVideoWidth() {
        return mediaInfo.width;
    }

    /** Length of the source in milliseconds. */
    public long getDuration() {
        // Uses the player's duration when it reports more than 0; otherwise uses the length read
        // into MediaInfo, e.g. when the player gives 0.
        long duration = input != null ? input.getPlayer().getDuration() : 0;
        return duration > 0 ? duration : mediaInfo.duration;
    }

    public void enableSound() {
        setVolume(1f);
    }

    public void disableSound() {
        setVolume(0f);
    }

    private void setVolume(float volume) {
        if (input != null) {
            input.getPlayer().setVolume(volume);
        }
    }

    /** The whole-video filters (filter and beauty), in drawing order. */
    public void setFilters(List<Filter> list) {
        // The entries are copied, so later changes to the caller's list do not reach the pipeline.
        filters.clear();
        filters.addAll(list);
        pipeline().initFilters(filters);
    }

    public List<Filter> getUsedFilters() {
        // Returns a copy, so changing it does not change the filters in use.
        return new ArrayList<>(filters);
    }

    public void clearSequences() {
        sequences.clear();
        pipeline().setGraphNodes(sequences);
    }

    public void addSequence(FilterGraphNode item) {
        // Pushed on top, and the whole stack is handed to the pipeline again.
        sequences.push(item);
        pipeline().setGraphNodes(sequences);
    }

    public Stack<FilterGraphNode> getSequences() {
        // A copy in the same bottom-to-top order.
        Stack<FilterGraphNode> copy = new Stack<>();
        copy.addAll(sequences);
        return copy;
    }

    /** Moves the pipeline to the playback time (microseconds), which picks the active sequences. */
    public void seekTo(long timeUs) {
        // Builds the pipeline first if none exists yet.
        pipeline().setTimestamp(timeUs);
    }

    public void pause() {
        if (input != null) {
            input.getPlayer().pause();
        }
    }

    public void resume() {
        if (input != null) {
            input.getPlayer().start();
        }
    }

    /**
     * After this, any later call that needs the pipeline builds a fresh one.
     */
    public void destroy() {
        if (input != null) {
            input.getPlayer().release();
            input = null;
        }
        if (pipeline != null) {
            pipeline.destroy();
            pipeline = null;
        }
    }

    /**
     * Built at the size in mediaInfo, then given the filters, the sequences and the detector, so a
     * rebuilt pipeline matches everything set before it.
     */
    private RenderPipeline pipeline() {
        if (pipeline == null) {
            pipeline = new RenderPipeline(mediaInfo.width, mediaInfo.height);
            pipeline.initFilters(filters);
            pipeline.setGraphNodes(sequences);
            pipeline.setFaceDetect(faceDetector);
        }
        return pipeline;
    }
}
