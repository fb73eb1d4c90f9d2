package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One video or picture of a story; its comments are listed by story/comment with segment_id.
 */
public class StorySegment implements Serializable {

    private static final long serialVersionUID = 0L;

    @SerializedName("segment_id")
    public String segmentId;

    /** Epoch milliseconds. */
    @SerializedName("created_at")
    public long createdAt;

    @SerializedName("comment_count")
    public int commentCount;

    public StorySegmentResource resource;
}
