/*
 * Video record read from JSON that can be written both as Serializable and as a Parcel.
 * getVideoUrl prefers the HD URL over the LD one, and equals and hashCode both use that chosen
 * URL. Expiry counts ttl seconds from a timestamp the caller sets through setTimeStamp.
 */
package com.sina.weibocamera.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Video implements Parcelable, Serializable {
    private static final long serialVersionUID = 0L;

    @SerializedName("ttl")
    public int ttl;

    @SerializedName("video_hd")
    public String videoHd;

    @SerializedName("video_ld")
    public String videoLd;

    @SerializedName("video_width")
    public float videoWidth;

    @SerializedName("video_height")
    public float videoHeight;

    public int video_duration;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_height")
    public float imageHeight;

    @SerializedName("image_width")
    public float imageWidth;

    @SerializedName("object_id")
    public String objectId;

    public List<Topic> topics;

    public String webp;
    /**
     * Start of the ttl window in milliseconds; it stays 0 until setTimeStamp is called.
     */
    private long timeStamp;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getVideoUrl() {
        // An empty or null HD URL falls back to the LD URL, which may itself be null.
        return TextUtils.isEmpty(videoHd) ? videoLd : videoHd;
    }

    public boolean isInvalid() {
        // A ttl of 0 means the video never expires.
        if (ttl == 0) {
            return false;
        }
        long current = System.currentTimeMillis();
        // ttl is in seconds: with timeStamp 10000 and ttl 60, the video turns invalid once the
        // clock passes 70000. The 1000L factor widens the product to long before it is multiplied.
        return timeStamp + ttl * 1000L < current;
    }

    @Override
    public boolean equals(Object o) {
        // Two videos with no HD or LD URL are equal only when they are the same object.
        return this == o
                || (o != null
                && o instanceof Video
                && getVideoUrl() != null
                && getVideoUrl().equals(((Video) o).getVideoUrl()));
    }

    @Override
    public int hashCode() {
        // Matches equals: equal URLs give equal hashes, and videos without a URL use identity
        // hashes.
        return getVideoUrl() != null ? getVideoUrl().hashCode() : System.identityHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because a Parcel is read
     * back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ttl);
        dest.writeString(this.videoHd);
        dest.writeString(this.videoLd);
        dest.writeFloat(this.videoWidth);
        dest.writeFloat(this.videoHeight);
        dest.writeInt(this.video_duration);
        dest.writeString(this.imageUrl);
        dest.writeFloat(this.imageHeight);
        dest.writeFloat(this.imageWidth);
        dest.writeString(this.objectId);
        dest.writeString(this.webp);
        dest.writeLong(this.timeStamp);
    }

    public Video() {
    }

    protected Video(Parcel in) {
        this.ttl = in.readInt();
        this.videoHd = in.readString();
        this.videoLd = in.readString();
        this.videoWidth = in.readFloat();
        this.videoHeight = in.readFloat();
        this.video_duration = in.readInt();
        this.imageUrl = in.readString();
        this.imageHeight = in.readFloat();
        this.imageWidth = in.readFloat();
        this.objectId = in.readString();
        this.webp = in.readString();
        this.timeStamp = in.readLong();
    }

    /**
     * Lets Android rebuild a Video from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
