/*
 * Holds one picture being prepared for publishing: its JsonPublishPhoto, with its tag list,
 * sticker views and filter tool state. Equality and hashing both go through the photo's
 * getHashCodeToHold value, so two DestPic objects whose photos give equal values count as the same
 * picture in sets and maps.
 */
package com.sina.weibocamera.camerakit.model.entity;

import android.net.Uri;

import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;

import java.io.Serializable;
import java.util.ArrayList;

public class DestPic implements Serializable {
    private static final long serialVersionUID = 0L;

    private JsonPublishPhoto mPhotoInfo;

    private ArrayList<TagItem> mTagList = new ArrayList<>();

    private ArrayList<StickerView> mStickerViewList = new ArrayList<>();

    private FilterManager.FilterToolMess mFilterToolMess = null;

    /**
     * The flags are passed on only when true, so a false argument leaves the photo's own defaults
     * in place.
     */
    public DestPic(Uri picUri, boolean cameraOriginalPic, boolean picChanged) {
        mPhotoInfo = new JsonPublishPhoto(picUri);
        if (cameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(cameraOriginalPic);
        }
        if (picChanged) {
            mPhotoInfo.setIsPicChanged(picChanged);
        }
    }

    public DestPic(JsonPublishPhoto mPhotoInfo) {
        this.mPhotoInfo = mPhotoInfo;
    }

    public DestPic(String picPath, boolean cameraOriginalPic) {
        mPhotoInfo = new JsonPublishPhoto(picPath);
        if (cameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(cameraOriginalPic);
        }
    }

    public JsonPublishPhoto getPhotoInfo() {
        return mPhotoInfo;
    }

    public FilterManager.FilterToolMess getFilterToolMess() {
        return mFilterToolMess;
    }

    public ArrayList<StickerView> getStickerViewList() {
        return mStickerViewList;
    }

    public void saveStickerView(StickerView stickerView) {
        mStickerViewList.add(stickerView);
    }

    public void removeStickerView(StickerView stickerView) {
        mStickerViewList.remove(stickerView);
    }

    public ArrayList<TagItem> getTagList() {
        return mTagList;
    }

    /**
     * Replaces the contents rather than the list object. The entries are copied, so later changes
     * to the caller's list do not reach this DestPic.
     */
    public void saveTagList(ArrayList<TagItem> tagItems) {
        mTagList.clear();
        mTagList.addAll(tagItems);
    }

    /**
     * Compares only getHashCodeToHold, not tags or stickers, which keeps equals consistent with
     * hashCode below.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof DestPic &&
                this.mPhotoInfo.getHashCodeToHold().equals(((DestPic) obj).getPhotoInfo().getHashCodeToHold()));
    }

    @Override
    public int hashCode() {
        return mPhotoInfo.getHashCodeToHold().hashCode();
    }
}
