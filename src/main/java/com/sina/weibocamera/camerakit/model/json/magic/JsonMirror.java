package com.sina.weibocamera.camerakit.model.json.magic;

import java.io.Serializable;

/**
 * A mirror (magic picture) effect as listed by the server.
 */
public class JsonMirror implements Serializable {
    private static final long serialVersionUID = 0L;

    public int id;
    public String name;
    public String icon_url;
}
