/*
 * Plain mutable holder gathering what a publish needs: topic and message text, audio and video
 * paths, a bitmap, a filter list, a stack of filter-graph nodes, text watermarks, a filter id and
 * four beauty levels.
 */
package com.sina.weibocamera.camerakit.model.event;

import android.graphics.Bitmap;

import com.sina.weibocamera.camerakit.filter.TextWatermark;
import com.weibo.image.engine.filter.graph.FilterGraph;
import com.weibo.image.core.filter.Filter;

import java.util.List;
import java.util.Stack;

public class PublishEvent {
    public String topic;
    public String message;
    public String audioPath;
    public String videoPath;
    public Bitmap bitmap;
    public String musicId;
    public int shareType;
    public boolean reverse;
    public boolean mute;
    public List<Filter> filters;
    public Stack<FilterGraph.FilterGraphNode> sequences;
    public List<TextWatermark> watermarks;

    public int filterId;
    public int faceLevel;
    public int eyesLevel;
    public int skinLevel;
    public int whiteLevel;

    /**
     * The only field with a non-default initial value, so source audio is kept unless a caller
     * sets this to false.
     */
    public boolean keepSourceAudio = true;
}
