package com.weibo.mediakit;

/**
 * Size and length of a media file. Width and height are as displayed (rotation applied); the
 * duration is in milliseconds. Unreadable files give zeros.
 */
public class MediaInfo {
    public int width;
    public int height;
    public long duration;
    public int rotation;
}
