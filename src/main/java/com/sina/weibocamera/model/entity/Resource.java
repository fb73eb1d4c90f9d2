/*
 * Plain record of one media file: url, duration, dimensions, size, format and a thumbnail.
 */
package com.sina.weibocamera.model.entity;

public class Resource {

    public String url;
    public int duration;

    public int width;
    public int height;
    public int size;
    public String format;
    public String thumbnail;
}
