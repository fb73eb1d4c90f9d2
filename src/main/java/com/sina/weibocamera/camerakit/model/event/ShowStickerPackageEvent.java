/*
 * Read-only event naming a sticker package by its string id together with a sticker by its int id.
 */
package com.sina.weibocamera.camerakit.model.event;

/**
 * 显示贴纸包
 */
public class ShowStickerPackageEvent {
    private String mStickerPackageId;
    private int mStickerId;

    public ShowStickerPackageEvent(String stickerPackageId, int stickerId) {
        mStickerPackageId = stickerPackageId;
        mStickerId = stickerId;
    }

    public String getStickerPackageId() {
        return mStickerPackageId;
    }

    public int getStickerId() {
        return mStickerId;
    }
}
