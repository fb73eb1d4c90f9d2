package com.sina.weibocamera.camerakit.model.json.magic;

import java.io.Serializable;

/**
 * A layout template of a mirror effect and where its package is downloaded from.
 */
public class JsonTemplate implements Serializable {
    private static final long serialVersionUID = 0L;

    public int id;
    public String name;
    public String zip_url;
}
