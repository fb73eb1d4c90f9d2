package com.sina.weibocamera.camerakit.ui.view.tagview;

import java.io.Serializable;

/**
 * One tag on a picture: its kind and its text.
 */
public class TagItem implements Serializable {
    private static final long serialVersionUID = 0L;

    public TagType.Kind kind;
    public String name;
}
