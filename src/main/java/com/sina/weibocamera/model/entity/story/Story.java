package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;
import java.util.List;

/**
 * A user's story: the segments posted in the last 24 hours, oldest first.
 */
public class Story implements Serializable {

    private static final long serialVersionUID = 0L;

    @SerializedName("story_id")
    public String storyId;

    public User owner;

    public List<StorySegment> segments;
}
