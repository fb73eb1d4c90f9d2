// Stand-in for the GL render engine's watermark factory: makes the sticker render that lays an
// image file (a text sticker saved as a picture) over the video at x, y with a scale.
package com.weibo.image.core.extra.render.sticker;

import android.content.Context;

public class WatermarkRenderCreator {
  public static StickerRender createWatermarkRender(Context context, String imagePath, int x, int y, float scale) {
    return new StickerRender(imagePath, x, y, scale);
  }
}
