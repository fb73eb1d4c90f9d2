// Stand-in for the GL render engine's ContainerViewHelper: works out the preview size inside a
// container from the content's aspect ratio and a scale type.
package com.weibo.image.core.view;

public class ContainerViewHelper {
  public enum ScaleType {
    FIT_WIDTH, FIT_CENTER
  }

  /** Returns {width, height} of content with the given width/height ratio placed in w x h. */
  public static int[] measure(ScaleType type, float aspectRatio, int w, int h) {
    if (aspectRatio <= 0 || w <= 0 || h <= 0) {
      return new int[]{w, h};
    }
    int fitWidthHeight = Math.round(w / aspectRatio);
    if (type == ScaleType.FIT_WIDTH || fitWidthHeight <= h) {
      return new int[]{w, fitWidthHeight};
    }
    return new int[]{Math.round(h * aspectRatio), h};
  }
}
