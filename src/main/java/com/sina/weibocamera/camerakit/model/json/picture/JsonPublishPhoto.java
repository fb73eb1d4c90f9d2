package com.sina.weibocamera.camerakit.model.json.picture;

import android.net.Uri;

import java.io.Serializable;

/**
 * A picture being edited for publishing: its location and whether it came straight from the
 * camera or has been changed.
 */
public class JsonPublishPhoto implements Serializable {
    private static final long serialVersionUID = 0L;

    private final String picPath;
    private boolean cameraOriginalPic;
    private boolean picChanged;

    public JsonPublishPhoto(Uri picUri) {
        this(picUri.toString());
    }

    public JsonPublishPhoto(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setCameraOriginalPic(boolean cameraOriginalPic) {
        this.cameraOriginalPic = cameraOriginalPic;
    }

    public boolean isCameraOriginalPic() {
        return cameraOriginalPic;
    }

    public void setIsPicChanged(boolean picChanged) {
        this.picChanged = picChanged;
    }

    public boolean isPicChanged() {
        return picChanged;
    }

    /**
     * What tells two photos apart: the picture's location.
     */
    public String getHashCodeToHold() {
        return picPath;
    }
}
