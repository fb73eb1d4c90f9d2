package com.sina.weibocamera.model.entity.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A row of the story bar: a story and whether the signed-in user has seen it.
 */
public class StoryItemModel implements Serializable {

    private static final long serialVersionUID = 0L;

    public Story story;

    @SerializedName("read_state")
    public ReadState readState = new ReadState();

    public static class ReadState implements Serializable {

        private static final long serialVersionUID = 0L;

        /** "0" unread, "1" read; null when there is no story. */
        public String state;
    }
}
