/*
 * Serializable music tag holding a string id and a name.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import java.io.Serializable;

public class JsonMusicTag implements Serializable {
    public String id;
    public String name;
}
