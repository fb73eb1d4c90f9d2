// Stand-in for the GL render engine's BasicRender, the base of every render. There is no GL here:
// a render keeps the strength it was given and draws nothing.
package com.weibo.image.core.render;

import com.weibo.image.core.filter.IAdjustable;

public class BasicRender implements IAdjustable {
  private float strength = 1f;

  @Override
  public void adjust(int progress, int start, int end) {
    strength = end == start ? 1f : (progress - start) * 1f / (end - start);
  }
}
