/*
 * Serializable list of effects; the annotation makes Gson fill stickers from the JSON key
 * dynamicstickers.
 */
package com.sina.weibocamera.camerakit.model.json.effect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonDynamicStickerList implements Serializable {
    private static final long serialVersionUID = 0L;

    @SerializedName("dynamicstickers")
    public ArrayList<JsonEffect> stickers;
}
