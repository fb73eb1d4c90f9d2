/*
 * Server data for one sticker package: its id and name, plus the list of stickers it holds.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker package with its stickers.
 */
public class JsonSPMixed implements Serializable {
    private static final long serialVersionUID = 0L;

    public String id;
    public String name;
    public ArrayList<JsonSticker> stickers;
}
