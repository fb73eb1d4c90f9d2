/*
 * Serializable post record read from JSON, holding author, pictures, videos, location, share and
 * editor data. Counts and the like flag are kept as strings; setLike and isLike convert the flag
 * to and from a boolean.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Status implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * Post type codes are strings, not ints.
     */
    public static final String TYPE_NORMAL = "0";

    public static final String TYPE_PRAISED = "1";

    public static final String TYPE_RECOMMEND = "2";

    /**
     * Editor metadata carried in editor_ext: sticker and filter ids plus a display name.
     */
    public class Ext implements Serializable {
        public String sticker_id;
        public String filter_id;
        public String display_name;
    }

    /**
     * Feed.equals compares feeds by this value alone.
     */
    public String mid;

    public String biz_feature;

    @SerializedName("created_at")
    public String created;

    public String source;

    public String title;

    public User user;

    /**
     * Holds "1" for liked and "0" after setLike(false); any other value, including null, reads as
     * not liked.
     */
    public String is_like;

    /**
     * Like and comment counts arrive as strings and are kept unparsed.
     */
    public String like_count;

    public String comment_count;

    public ArrayList<Pic> pics;

    public String mlevel;

    public String share_desc;

    public String share_url;

    public String latitude;

    public String longitude;

    public String loc_desc;


    public Ext editor_ext;

    public List<Video> videos;

    public List<UserTypeExtInfo> type_extinfo;

    public ArrayList<String> tags;

    public String feed_type;

    public void setLike(boolean like) {
        is_like = like ? "1" : "0";
    }

    public boolean isLike() {
        return "1".equals(is_like);
    }

    /**
     * Prints every field except tags; Ext has no toString override, so editor_ext prints in the
     * default class-and-hash form.
     */
    @Override
    public String toString() {
        return "Status{" +
                "mid='" + mid + '\'' +
                ", created='" + created + '\'' +
                ", source='" + source + '\'' +
                ", title='" + title + '\'' +
                ", user=" + user +
                ", is_like='" + is_like + '\'' +
                ", like_count='" + like_count + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", pics=" + pics +
                ", mlevel='" + mlevel + '\'' +
                ", share_desc='" + share_desc + '\'' +
                ", share_url='" + share_url + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", loc_desc='" + loc_desc + '\'' +
                ", biz_feature='" + biz_feature + '\'' +
                ", editor_ext=" + editor_ext +
                ", videos=" + videos +
                ", type_extinfo=" + type_extinfo +
                ", feed_type='" + feed_type + '\'' +
                '}';
    }


}
