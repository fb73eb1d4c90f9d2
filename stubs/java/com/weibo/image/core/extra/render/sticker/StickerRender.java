// Stand-in for the GL render engine's StickerRender: an image laid over the frame at a position
// and scale. It keeps the image file and where it goes; nothing is drawn.
package com.weibo.image.core.extra.render.sticker;

import com.weibo.image.core.render.BasicRender;

public class StickerRender extends BasicRender {
  private final String imagePath;
  private final int x;
  private final int y;
  private final float scale;

  public StickerRender(String imagePath, int x, int y, float scale) {
    this.imagePath = imagePath;
    this.x = x;
    this.y = y;
    this.scale = scale;
  }
}
