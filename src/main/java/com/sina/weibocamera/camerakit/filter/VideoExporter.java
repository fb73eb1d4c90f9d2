package com.sina.weibocamera.camerakit.filter;

import android.content.Context;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.engine.filter.graph.FilterGraph.FilterGraphNode;
import com.weibo.mediakit.codec.VideoTranscoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import io.reactivex.Flowable;

/**
 * Makes the files the edit screen needs: the finished video (filters, effect sequences, text
 * stickers, then music and sound) and a reversed copy for the reverse effect.
 */
public class VideoExporter {

    public interface ExportListener {
        void onSuccess(String input, String outputPath);

        void onProcessing(String info);

        void onError(String err);
    }

    private static final VideoExporter instance = new VideoExporter();

    /** Finished reversed copies by source path. */
    private final Map<String, String> reversed = new HashMap<>();
    /** Reversals in progress by source path, with the listener waiting for each (may be null). */
    private final Map<String, ExportListener> reversing = new HashMap<>();

    private VideoExporter() {
    }

    public static VideoExporter getInstance() {
        return instance;
    }

    /**
     * Reports the reversed copy of path to the listener, making it first if needed. While it is
     * being made the listener hears onProcessing, and later onSuccess or onError.
     */
    public synchronized void reverseVideo(String path, ExportListener listener) {
        String done = reversed.get(path);
        if (done != null && FileOperations.exists(done)) {
            if (listener != null) {
                listener.onSuccess(path, done);
            }
            return;
        }
        if (reversing.containsKey(path)) {
            if (listener != null) {
                reversing.put(path, listener);
                listener.onProcessing(path);
            }
            return;
        }
        reversing.put(path, listener);
        String out = FileUtils.randomName(3) + "_reverse.mp4";
        Flowable.fromCallable(() -> VideoTranscoder.reverse(path, out))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(ok -> onReversed(path, ok ? out : null), e -> onReversed(path, null));
    }

    private synchronized void onReversed(String path, String out) {
        if (!reversing.containsKey(path)) {
            // released meanwhile
            FileOperations.delete(out);
            return;
        }
        ExportListener listener = reversing.remove(path);
        if (out != null) {
            reversed.put(path, out);
        }
        if (listener != null) {
            if (out != null) {
                listener.onSuccess(path, out);
            } else {
                listener.onError(path);
            }
        }
    }

    /**
     * Renders input with the whole-video filters, the timed sequences and the text stickers,
     * then lays the music under it (mixed with the video's sound when keepSourceAudio is set,
     * replacing it otherwise). Emits the finished file's path on the main thread.
     */
    public Flowable<String> export(String input, Stack<FilterGraphNode> sequences, List<Filter> filters,
                                   String audioPath, boolean keepSourceAudio, List<TextWatermark> watermarks) {
        return Flowable.fromCallable(() -> {
            Context context = BaseApplication.instance;
            Stack<FilterGraphNode> seqs = sequences != null ? sequences : new Stack<>();
            List<Filter> used = filters != null ? filters : new ArrayList<>();
            String rendered = input;
            if (!seqs.isEmpty() || !used.isEmpty() || CollectionUtils.isNotEmpty(watermarks)) {
                rendered = FileUtils.randomName(3) + "_render.mp4";
                if (!FilterRenderer.applyFilterChain(context, seqs, used, input, rendered, watermarks, null)) {
                    throw new IOException("rendering failed: " + input);
                }
            }
            String out = FileUtils.randomName(1) + ".mp4";
            boolean ok = FilterRenderer.mixAudioTrack(rendered, out, audioPath, keepSourceAudio, context);
            if (!rendered.equals(input)) {
                FileOperations.delete(rendered);
            }
            if (!ok) {
                throw new IOException("sound could not be added: " + input);
            }
            return out;
        }).compose(RxSchedulers.applySchedulers());
    }

    /** Forgets the reversed copies (deleting them) and drops the listeners still waiting. */
    public synchronized void release() {
        for (String path : reversed.values()) {
            FileOperations.delete(path);
        }
        reversed.clear();
        reversing.clear();
    }
}
