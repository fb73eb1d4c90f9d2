/*
 * Page of music entries plus tags; unlike JsonMusicList, a missing next_cursor leaves nextCursor
 * at 0 rather than -1.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.camerakit.model.entity.Music;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMusicTagList implements Serializable {
    public ArrayList<Music> musics;
    public ArrayList<JsonMusicTag> tags;

    @SerializedName("next_cursor")
    public int nextCursor;
}
