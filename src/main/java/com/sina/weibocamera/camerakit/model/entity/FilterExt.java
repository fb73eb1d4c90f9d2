package com.sina.weibocamera.camerakit.model.entity;

import com.weibo.image.core.filter.Filter;

/**
 * A colour filter of the filter strip: the engine filter with the id, name and icon it has on
 * the server.
 */
public class FilterExt extends Filter {
    private int id;
    private String name;
    private String icon;

    public FilterExt() {
    }

    public FilterExt(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
