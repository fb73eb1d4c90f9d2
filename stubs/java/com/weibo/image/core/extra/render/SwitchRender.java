// Stand-in for the GL render engine's SwitchRender: one render slot that shows one of several
// renders at a time (the filter a user swipes to). It keeps the list and the current index.
package com.weibo.image.core.extra.render;

import com.weibo.image.core.render.BasicRender;

import java.util.ArrayList;
import java.util.List;

public class SwitchRender extends BasicRender {
  private final List<BasicRender> renders = new ArrayList<>();
  private int current;

  public SwitchRender(List<? extends BasicRender> renders) {
    this.renders.addAll(renders);
  }

  public void switchTo(int index) {
    if (index >= 0 && index < renders.size()) {
      current = index;
    }
  }

  public BasicRender getCurrentRender() {
    return renders.isEmpty() ? null : renders.get(current);
  }
}
