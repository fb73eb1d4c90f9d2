/*
 * Serializable picture record read from JSON: URLs at several sizes, sticker and filter info, an
 * optional crop box and the original image geometry. The two ratio methods convert the geometry's
 * string width and height to floats through IntUtils.toFloat on each call, and they fall back to 1
 * when the values can't be used.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.utils.IntUtils;

import java.io.Serializable;
import java.util.List;

public class Pic  implements Serializable {
    private static final long serialVersionUID = 0L;

    public String pid;

    @SerializedName("small_pic")
    public String smallPic;

    @SerializedName("thumbnail_pic")
    public String thumbnailPic;

    @SerializedName("bmiddle_pic")
    public String bmiddlePic;

    @SerializedName("original_pic")
    public String originalPic;


    @SerializedName("sticker_id")
    public String stickerId;

    @SerializedName("sticker_name")
    public String stickerName;

    @SerializedName("filter_id")
    public String filterId;

    @SerializedName("filter_name")
    public String filterName;

    /**
     * Null when the JSON has no cropping object.
     */
    public Cropping cropping;

    public List<Object> tags;

    @SerializedName("original_img_geometry")
    public Geometry originalImgGeometry;

    public class Cropping implements Serializable {
        public float x_1;
        public float y_1;
        public float x_2;
        public float y_2;
    }

    /**
     * Width and height stay strings here; each ratio call converts them again.
     */
    public class Geometry implements Serializable {
        public String width;
        public String height;
        public String croped;
    }

    /**
     * Height over width, e.g. 1080 wide by 1920 high gives about 1.778. Returns 1 when either side
     * is not positive or the geometry is missing.
     */
    public float getRatioHw() {
        if (originalImgGeometry == null) {
            return 1.0f;
        }
        float width = IntUtils.toFloat(originalImgGeometry.width);
        float height = IntUtils.toFloat(originalImgGeometry.height);
        // Requiring both sides to be positive keeps a zero or negative width from giving an
        // infinite, NaN or negative ratio.
        if (width > 0 && height > 0) {
            return height / width;
        }
        return 1.0f;
    }

    /**
     * Width over height; the same 1080 by 1920 image gives 0.5625. Returns 1 when either side is
     * not positive or the geometry is missing.
     */
    public float getRatioWh() {
        if (originalImgGeometry == null) {
            return 1.0f;
        }
        float width = IntUtils.toFloat(originalImgGeometry.width);
        float height = IntUtils.toFloat(originalImgGeometry.height);
        // Same guard as getRatioHw, so the two results are reciprocals whenever both are computed,
        // and both are 1 in the fallback case.
        if (width > 0 && height > 0) {
            return width / height;
        }
        return 1.0f;
    }
}
