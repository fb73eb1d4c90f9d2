package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;

/**
 * One picture sticker of a sticker package.
 */
public class JsonSticker implements Serializable {
    private static final long serialVersionUID = 0L;

    public int id;
    public String name;
    public String icon_url;
}
