/*
 * Plain record of a sticker bubble: ids, a time window as strings, a type and resources.
 */
package com.sina.weibocamera.model.entity;

import java.util.List;

public class StickerBubble {

    public String sid;

    public String id;

    public String startTime;

    public String endTime;

    public int type;

    public List<Resource> resource;
}
