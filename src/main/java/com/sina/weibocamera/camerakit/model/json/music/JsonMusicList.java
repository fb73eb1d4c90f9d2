/*
 * Page of music entries with a cursor read from next_cursor, which stays -1 when the key is
 * absent.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.camerakit.model.entity.Music;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMusicList implements Serializable {
    public ArrayList<Music> musics;

    @SerializedName("next_cursor")
    public int nextCursor = -1;
}
