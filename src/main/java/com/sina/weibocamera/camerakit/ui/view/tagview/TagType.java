package com.sina.weibocamera.camerakit.ui.view.tagview;

/**
 * Kinds of tag that can be put on a picture; the name is what search screens hand back as
 * "key_result_type".
 */
public class TagType {
    public enum Kind {
        user
    }
}
