/*
 * Reads and writes user settings as typed preference values through PreferenceUtils, each under
 * its own fixed key, so they outlive the process. Every getter falls back to a fixed default when
 * its key was never written. Several methods are other names that read or write the same
 * video-mode key.
 */
package com.sina.weibocamera.common.utils;

/**
 * User settings for feeds and comments, kept in PreferenceUtils.
 */
public class CommentSettings {
    /**
     * Keys in the app's default preferences; renaming one leaves values stored under the old key
     * unread, and the getter's default comes back.
     */
    private static final String KEY_VIDEO_MODE = "key_video_mode";
    private static final String KEY_RECOMMEND_VIDEO = "key_recommend_video_enabled";
    private static final String KEY_DANMAKU = "key_danmaku_enabled";
    private static final String KEY_CHECKBOX = "key_checkbox_checked";
    private static final String KEY_SAVE_PICTURE = "key_save_picture_enabled";
    private static final String KEY_COMMENT_SETTING = "key_comment_setting";

    /**
     * Video mode: 0 list, 1 full screen (the default). The first-run guide also follows it.
     */
    public static int getRecommendMode() {
        return PreferenceUtils.getInt(KEY_VIDEO_MODE, 1);
    }

    public static void setRecommendMode(int mode) {
        PreferenceUtils.putInt(KEY_VIDEO_MODE, mode);
    }

    /**
     * Same value as getRecommendMode under another name; this, getGuideType and getRecommendMode
     * all read the single video-mode key, so one write changes all three.
     */
    public static int getMode() {
        return getRecommendMode();
    }

    public static int getGuideType() {
        return getRecommendMode();
    }

    /**
     * Writes the same key as setRecommendMode, so it also changes what getMode and getGuideType
     * return.
     */
    public static void setVideoMode(int mode) {
        setRecommendMode(mode);
    }

    public static boolean isRecommendVideoEnabled() {
        // Off until the user turns it on.
        return PreferenceUtils.getBoolean(KEY_RECOMMEND_VIDEO, false);
    }

    public static void setRecommendVideoEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_RECOMMEND_VIDEO, enabled);
    }

    public static boolean isDanmakuEnabled() {
        // On by default; only an explicitly stored false turns it off.
        return PreferenceUtils.getBoolean(KEY_DANMAKU, true);
    }

    public static void setDanmakuEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_DANMAKU, enabled);
    }

    public static boolean isCheckboxChecked() {
        // Unchecked until the user checks it.
        return PreferenceUtils.getBoolean(KEY_CHECKBOX, false);
    }

    public static void setCheckboxChecked(boolean checked) {
        PreferenceUtils.putBoolean(KEY_CHECKBOX, checked);
    }

    public static boolean isSavePictureEnabled() {
        // On by default, like danmaku.
        return PreferenceUtils.getBoolean(KEY_SAVE_PICTURE, true);
    }

    public static void setSavePictureEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_SAVE_PICTURE, enabled);
    }

    /**
     * Who may comment: 0 everybody, 1 only followed users.
     */
    public static int getCommentSetting() {
        // With nothing stored, 0 applies and everybody may comment.
        return PreferenceUtils.getInt(KEY_COMMENT_SETTING, 0);
    }

    public static void setCommentSetting(int setting) {
        // Any int is stored as given.
        PreferenceUtils.putInt(KEY_COMMENT_SETTING, setting);
    }
}
