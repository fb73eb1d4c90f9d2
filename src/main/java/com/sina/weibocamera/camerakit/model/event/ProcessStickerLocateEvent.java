/*
 * Event carrying a mixed sticker entry and a sticker whose coordinates are to be corrected. Both
 * fields are package-visible, so code in this package can reassign them after construction.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

/**
 * 校正Sticker坐标的Event
 */
public class ProcessStickerLocateEvent {
    JsonSPMixed mSpMixed;
    JsonSticker mSticker;

    public ProcessStickerLocateEvent(JsonSPMixed mixed, JsonSticker sticker) {
        mSpMixed = mixed;
        mSticker = sticker;
    }

    public JsonSPMixed getSpMixed() {
        return mSpMixed;
    }

    public JsonSticker getSticker() {
        return mSticker;
    }
}
