/*
 * Produces edited video files. It can render a clip through a filter graph with watermarks and an
 * overlay, put an audio track on it or mix one in, and join several clips after changing each
 * one's speed. applyFilterChain rebuilds the caller's graph nodes and filters from
 * FilterSequenceManager and FilterManager into a new RenderPipeline, then drives it frame by frame
 * through AudioVideoMerger. mixAudioTrack and muxAudio both cut the audio to the video's length in
 * a temporary mp3, mix or convert it, and delete their temporary files before returning.
 * concatClips uses changeClipSpeed and getSpeedRatio to turn each clip's speed index into a resped
 * file before joining.
 */
package com.sina.weibocamera.camerakit.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterSequenceManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.FaceDetector;
import com.sina.weibocamera.camerakit.process.filter.adjust.ColorAdjustFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.PrimaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.SecondaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.TertiaryFilter;
import com.sina.weibocamera.camerakit.process.effect.EffectRender;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar.SequenceItem;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.weibo.av.tools.AudioCutter;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.extra.render.sticker.WatermarkRenderCreator;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.engine.video.RenderPipeline;
import com.weibo.image.engine.filter.graph.FilterGraph.FilterGraphNode;
import com.weibo.image.engine.video.graph.RenderOutput;
import com.weibo.mediakit.AudioVideoMerger;
import com.weibo.mediakit.MediaInfo;
import com.weibo.mediakit.MediaTools;
import com.weibo.mediakit.codec.VideoTranscoder.FrameListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class FilterRenderer {

    public static boolean applyFilterChain(Context context, Stack<FilterGraphNode> sequence, List<Filter> filters,
                                           String srcPath, String outPath, List<TextWatermark> watermarks, EffectRender overlayRender) {
        MediaInfo mediaInfo = MediaTools.getMediaInfo(srcPath);
        // The pipeline is sized to the source video's width and height.
        final RenderPipeline pipeline = new RenderPipeline(mediaInfo.width, mediaInfo.height);
        pipeline.setFaceDetect(new FaceDetector(context, null));
        List<FilterGraphNode> filterGraphNodeList = new ArrayList<>();

        SequenceItem sequenceItem = new SequenceItem();
        sequenceItem.startTime = 0L;
        // The leading item spans from 0 to the duration times 1000, so a duration of 5000 gives
        // 5,000,000.
        sequenceItem.endTime = mediaInfo.duration * 1000L;
        if (CollectionUtils.isNotEmpty(watermarks)) {
            for (TextWatermark watermark : watermarks) {
                StickerRender stickerRender =
                        WatermarkRenderCreator.createWatermarkRender(context,
                                watermark.path, watermark.x, watermark.y, watermark
                                        .scale);
                Adjuster adjuster = new Adjuster(stickerRender);
                adjuster.setInitProgress(100);

                FilterExt pair = new FilterExt();
                pair.setAdjuster(adjuster);
                sequenceItem.filters.add(pair);
            }
        }
        if (overlayRender != null) {
            Adjuster adjuster = new Adjuster(overlayRender);
            adjuster.setInitProgress(100);
            FilterExt pair = new FilterExt();
            pair.setAdjuster(adjuster);
            sequenceItem.filters.add(pair);
        }
        // The leading item is added only when it has something to draw. With no watermarks and no
        // overlay, the graph holds just the copied nodes.
        if (CollectionUtils.isNotEmpty(watermarks) || overlayRender != null) {
            filterGraphNodeList.add(sequenceItem);
        }

        // A for-each over a Stack walks it from bottom to top, so nodes keep the order they were
        // pushed in. Every node must be a SequenceItem, or the cast throws ClassCastException.
        for (FilterGraphNode node : sequence) {
            SequenceItem sequenceItemOriginal = (SequenceItem) node;
            // Watermarks go onto the copy returned by FilterSequenceManager, not onto the node
            // taken from sequence.
            FilterGraphNode sequenceItemCopy = FilterSequenceManager.getInstance().copy(sequenceItemOriginal);

            if (CollectionUtils.isNotEmpty(watermarks)) {
                // Each copied node gets its own new watermark renders. For example, two watermarks
                // over three nodes plus the leading item create eight StickerRenders. The overlay
                // appears only in the leading item.
                for (TextWatermark watermark : watermarks) {
                    StickerRender stickerRender =
                            WatermarkRenderCreator.createWatermarkRender(context,
                                    watermark.path, watermark.x, watermark.y, watermark
                                            .scale);

                    Adjuster adjuster = new Adjuster(stickerRender);
                    adjuster.setInitProgress(100);

                    FilterExt pair = new FilterExt();
                    pair.setAdjuster(adjuster);

                    sequenceItemCopy.filters.add(pair);
                }
            }
            filterGraphNodeList.add(sequenceItemCopy);
        }

        pipeline.setGraphNodes(filterGraphNodeList);

        List<Filter> filterList = new ArrayList<>();
        // Each filter is replaced by a new or looked-up instance from FilterManager, chosen by
        // type. A filter whose type matches no branch, or whose lookup finds nothing, leaves copy
        // null and is left out of the pipeline.
        for (Filter filter : filters) {
            Filter copy = null;
            Adjuster adjuster = filter.getAdjuster();
            if (filter instanceof PrimaryFilter) {
                copy = FilterManager.getInstance().createPrimaryFilter();
            } else if (filter instanceof SecondaryFilter) {
                copy = FilterManager.getInstance().createSecondaryFilter();
            } else if (filter instanceof TertiaryFilter) {
                copy = FilterManager.getInstance().createTertiaryFilter();
            } else if (filter instanceof ColorAdjustFilter) {
                copy = FilterManager.getInstance().createColorAdjustFilter();
            } else if (filter instanceof FilterExt) {
                BasicRender render = adjuster.getRender();
                if (render instanceof SwitchRender) {
                    // a switch render holds several renders; copy the filter whose render is currently selected
                    List<FilterExt> list = FilterManager.getInstance().getFilters();
                    for (FilterExt item : list) {
                        if (item instanceof FilterExt) {
                            if (item.getAdjuster().getRender() == ((SwitchRender) render).getCurrentRender()) {
                                copy = FilterManager.getInstance().getFilterById(item.getId());
                                break;
                            }
                        }
                    }
                } else {
                    copy = FilterManager.getInstance().getFilterById(((FilterExt) filter).getId());
                }
            }
            if (copy != null) {
                // The source filter's progress, start and end are carried onto the copy's render.
                // Renders that are not IAdjustable keep their own settings.
                BasicRender render = copy.getAdjuster().getRender();
                if (render instanceof IAdjustable) {
                    ((IAdjustable) render).adjust(adjuster.getProgress(), adjuster.getStart(), adjuster.getEnd());
                }
                filterList.add(copy);
            }
        }

        pipeline.initFilters(filterList);
        // Read once, so the frame callback and the surface texture both use the same output.
        RenderOutput renderOutput = pipeline.getOutput();

        boolean rendered = AudioVideoMerger.render(srcPath, outPath, new FrameListener() {
            @Override
            public void onFrame(long timestampUs) {
                // The pipeline gets each frame's timestamp before the frame is drawn, so the draw
                // sees that frame's time.
                pipeline.setTimestamp(timestampUs);
                renderOutput.onDrawFrame();
            }

            @Override
            public SurfaceTexture getSurfaceTexture() {
                return renderOutput.getSurfaceTexture();
            }
        }, context);

        // Runs once render returns, whether it succeeded or not; an exception thrown from render
        // skips it.
        pipeline.destroy();

        return rendered;
    }

    public static boolean mixAudioTrack(String srcPath, String outPath, String audioPath, boolean isMutil, Context
            context) {
        boolean result = true;
        // With no audio to add, a multi-track request just copies the source; any other request is
        // transcoded by AudioCutter, where 0 means success.
        if (TextUtils.isEmpty(audioPath)) {//audio empty
            if (isMutil) {
                result = FileOperations.copy(srcPath, outPath);
            } else {
                result = AudioCutter.getInstance(context).transcode(srcPath, outPath) == 0;
            }
            return result;
        }

        long videoDuration = MediaTools.getDuration(srcPath);
        String tmpPath = FileUtils.getDirPath(3);
        String audioMp3 = tmpPath + CollectionUtils.uniqueName() + "_temp.mp3";
        String audioAac = tmpPath + CollectionUtils.uniqueName() + "_temp.aac";
        //change audio format and duration 
        if (MediaTools.cutAudio(audioPath, audioMp3, videoDuration)) {
            // Mixing keeps the source's own sound and needs both isMutil and an existing audio
            // track. Otherwise the cut audio is converted to AAC and merged with the video.
            if (isMutil && MediaTools.hasAudio(srcPath)) {
                //mix
                result = AudioCutter.getInstance(context).mixAudio(srcPath, audioMp3, outPath) == 0;
            } else {
                //convert mp3 to aac
                if (MediaTools.convertToAac(audioMp3, audioAac)) {
                    result = AudioVideoMerger.mergeAudio(srcPath, audioAac, outPath, context);
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        // Both temporary paths are deleted on every path that reaches here, whether or not each
        // file was created.
        FileOperations.delete(audioMp3);
        FileOperations.delete(audioAac);
        return result;
    }

    public static boolean muxAudio(String srcPath, String outPath, String audioPath, Context context) {
        boolean result = false;

        String tmpPath = FileUtils.getDirPath(3);
        long videoDuration = MediaTools.getDuration(srcPath);
        String audioMp3 = tmpPath + CollectionUtils.uniqueName() + "_temp.mp3";
        String audioAac = tmpPath + CollectionUtils.uniqueName() + "_temp.aac";

        // Same steps as the non-mixing branch of mixAudioTrack, but with no shortcut for an empty
        // audioPath. The && skips conversion when the cut fails.
        if (MediaTools.cutAudio(audioPath, audioMp3, videoDuration) &&
                MediaTools.convertToAac(audioMp3, audioAac)) {
            result = AudioVideoMerger.mergeAudio(srcPath, audioAac, outPath, context);
        }

        FileOperations.delete(audioMp3);
        FileOperations.delete(audioAac);

        return result;
    }


    public static String concatClips(List<String> paths, HashMap<String, Integer> map, Context context) {
        boolean isSucess = false;
        String result = FileUtils.getDirPath(3);

        // The output is a uniquely named mp4 in the directory returned by FileUtils.getDirPath(3).
        result = result + CollectionUtils.uniqueName() + ".mp4";
        if (CollectionUtils.isNotEmpty(paths)) {
            int size = paths.size();
            String[] tmpPaths = new String[size];
            for (int index = 0; index < size; index++) {
                String path = paths.get(index);
                // Each clip's speed index is read from map, keyed by the clip's path. A clip at
                // normal speed, or one whose change failed, keeps its own path.
                String tmpPath = changeClipSpeed(path, map.get(path), context);
                tmpPaths[index] = tmpPath;
            }

            isSucess = AudioCutter.getInstance(context).concat(result, tmpPaths) == 0;
            // Only files created by changeClipSpeed are deleted; a path still found in paths is a
            // source clip and stays.
            for (String path : tmpPaths) {
                if (!paths.contains(path)) {
                    FileOperations.delete(path);
                }
            }
        }
        // An empty string signals failure, including when paths is null or empty.
        if (!isSucess) {
            result = "";
        }

        return result;
    }

    public static String changeClipSpeed(String srcPath, int index, Context context) {
        String result = srcPath;
        // E.g. /x/clip.mp4 becomes /x/clip_<unique>.mp4. Every ".mp4" in the path is replaced, not
        // just the extension.
        result = result.replace(".mp4", "_" + CollectionUtils.uniqueName() + ".mp4");
        boolean isSucess;
        float speed = getSpeedRatio(index);
        // Speed 1.0 needs no work and returns the source path unchanged, as does a failed change.
        // Callers can tell a new file was made by comparing paths.
        if (speed != 1.0f) {
            isSucess = AudioVideoMerger.changeSpeed(srcPath, result, speed, context);
            if (!isSucess) {
                result = srcPath;
            }
        } else {
            result = srcPath;
        }
        return result;
    }

    /**
     * Index 3 and every unlisted value give 1.0, so changeClipSpeed leaves such clips alone. The
     * values step outward from 3, e.g. 2 gives 0.5 and 4 gives 2.0.
     */
    public static float getSpeedRatio(int index) {
        float result = 1.0f;
        switch (index) {
            case 1:
                result = 0.25f;
                break;

            case 2:
                result = 0.5f;
                break;

            case 4:
                result = 2.0f;
                break;

            case 5:
                result = 4.0f;
                break;

            default:
                result = 1.0f;
                break;
        }
        return result;
    }
}
