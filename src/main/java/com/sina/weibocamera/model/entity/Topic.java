/*
 * Serializable topic record: numeric id, name, total, summary, url and a list of sticker effects.
 */
package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {

    private static final long serialVersionUID = 0L;

    public int tid;

    public String name;

    public int total;

    public String summary;

    public String url;

    public List<JsonEffect> stickers;
}
