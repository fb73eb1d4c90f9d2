package com.sina.weibocamera.common.model.entity;

/**
 * One target in a share menu: its icon, its label and the type the menu acts on.
 */
public class ShareItem {
    public int shareIcon;
    public String shareName;
    public int type;

    public ShareItem(int shareIcon, String shareName, int type) {
        this.shareIcon = shareIcon;
        this.shareName = shareName;
        this.type = type;
    }
}
