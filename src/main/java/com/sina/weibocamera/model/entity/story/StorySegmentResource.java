/*
 * Gson-mapped media for one story segment: a video with a cover image, or a still image, each with
 * up to three URL quality tiers. isVideo decides which kind the segment is. getImageUrl reads the
 * cover for a video and the image for a still, and both URL getters prefer the hd tier, then md,
 * then ld. When nothing is set they return an empty string.
 */
package com.sina.weibocamera.model.entity.story;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StorySegmentResource implements Serializable {
    @SerializedName("video_url")
    private VideoUrl mVideoUrl; //视频片段
    @SerializedName("image_url")
    private ImageUrl mImageUrl; //图片
    @SerializedName("cover_url")
    private ImageUrl mCoverUrl; //视频的封面

    /**
     * A segment counts as video only when the video object exists and at least one tier is
     * non-empty, so an all-empty video object puts the segment in image mode.
     */
    public boolean isVideo() {
        return mVideoUrl != null &&
                (!TextUtils.isEmpty(mVideoUrl.hd_url) || !TextUtils.isEmpty(mVideoUrl.md_url)
                        || !TextUtils.isEmpty(mVideoUrl.ld_url));
    }

    /**
     * When hd and md are empty this returns ld_url as it is, which may itself be null or empty,
     * unlike getImageUrl's "" fallback.
     */
    public String getVideoUrl() {
        return mVideoUrl == null ? "" : !TextUtils.isEmpty(mVideoUrl.hd_url) ? mVideoUrl.hd_url
                : !TextUtils.isEmpty(mVideoUrl.md_url) ? mVideoUrl.md_url
                        : mVideoUrl.ld_url;
    }

    public String getImageUrl() {
        // A video with an empty hd cover but a set md cover returns the md URL. An image-mode
        // segment with every tier empty falls through to "".
        if (isVideo() && mCoverUrl != null) {
            if (!TextUtils.isEmpty(mCoverUrl.hd_url)) return mCoverUrl.hd_url;
            if (!TextUtils.isEmpty(mCoverUrl.md_url)) return mCoverUrl.md_url;
            if (!TextUtils.isEmpty(mCoverUrl.ld_url)) return mCoverUrl.ld_url;
        } else if (!isVideo() && mImageUrl != null) {
            if (!TextUtils.isEmpty(mImageUrl.hd_url)) return mImageUrl.hd_url;
            if (!TextUtils.isEmpty(mImageUrl.md_url)) return mImageUrl.md_url;
            if (!TextUtils.isEmpty(mImageUrl.ld_url)) return mImageUrl.ld_url;
        }
        return "";
    }

    public int getDuration() {
        // Image segments get a fixed 3000 (3 * 1000), and video segments use the duration sent
        // with the video URLs.
        return isVideo() ? mVideoUrl.duration : 3 * 1000;
    }

    private class VideoUrl implements Serializable {
        public String hd_url;
        public String md_url;
        public String ld_url;
        public int duration;
    }

    private class CoverUrl implements Serializable {
        public String hd_url;
        public String md_url;
        public String ld_url;
    }

    private class ImageUrl implements Serializable {
        public String hd_url;
        public String md_url;
        public String ld_url;
    }
}
