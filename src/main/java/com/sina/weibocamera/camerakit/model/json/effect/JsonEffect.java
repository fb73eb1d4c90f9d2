/*
 * Serializable effect entry with download fields, a category and a type string, whose identity is
 * decided by id alone.
 */
package com.sina.weibocamera.camerakit.model.json.effect;

import java.io.Serializable;

public class JsonEffect implements Serializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String name;

    public String icon_url;

    public String zip_url;

    public String zip_md5;

    public String topic;

    public String tag;

    /**
     * Defaults to NORMAL_CATEGORY (0); the other values defined here are ACTION_CATEGORY (1) and
     * D3_CATEGORY (2).
     */
    public int category = NORMAL_CATEGORY;

    public static final int NORMAL_CATEGORY = 0;
    public static final int ACTION_CATEGORY = 1;
    public static final int D3_CATEGORY = 2;

    public static final int THRESHOLD_ID = 1000000;

    public static final String NO_MUSIC_EFFECT = "1";
    public static final String MUSIC_EFFECT = "2";
    public static final String OLD_STICKER = "0";

    // one of OLD_STICKER, NO_MUSIC_EFFECT, MUSIC_EFFECT
    public String type = JsonEffect.OLD_STICKER;

    public boolean hasCached = false;
    public boolean downFailed;

    /**
     * Two effects are equal when their ids match, whatever their names, URLs or cache flags, so
     * sets and maps treat them as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof JsonEffect))
            return false;

        JsonEffect that = (JsonEffect) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low 32 by XOR, the same result as Long.hashCode,
        // so equal ids give equal hashes as equals requires.
        return (int) (id ^ (id >>> 32));
    }
}
