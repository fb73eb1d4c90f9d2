package com.sina.weibocamera.camerakit.model.entity;

import java.io.Serializable;

/**
 * Where a song can be played from: the stream URL, its lyrics (LRC text) and the second the
 * catchy part starts at.
 */
public class MusicStream implements Serializable {
    private static final long serialVersionUID = 0L;

    public String stream;
    public String lyric;
    public float anchor_point;
}
