/*
 * Mutable event holding a cut music entry, the path of its cut audio file and a flag marking
 * whether it came from the camera.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.model.entity.Music;

public class CutMusicInfoEvent {
    /**
     * 剪辑过后的音乐信息
     */
    public Music mMusic;

    /**
     * 剪辑过后的音乐文件路径
     */
    public String mCutMusicPath;

    public boolean mIsFromCamera;
}
