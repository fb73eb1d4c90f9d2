// Stand-in for the GL render engine's Adjuster: holds a render and its strength (progress within
// start..end) and hands every change on to the render when it is adjustable.
package com.weibo.image.core.filter;

import com.weibo.image.core.render.BasicRender;

public class Adjuster {
  private final BasicRender render;
  private int start = 0;
  private int end = 100;
  private int progress;

  public Adjuster(BasicRender render) {
    this.render = render;
  }

  public BasicRender getRender() {
    return render;
  }

  public int getProgress() {
    return progress;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public void setInitProgress(int progress) {
    setProgress(progress);
  }

  public void setProgress(int progress) {
    this.progress = Math.max(start, Math.min(end, progress));
    if (render instanceof IAdjustable) {
      ((IAdjustable) render).adjust(this.progress, start, end);
    }
  }
}
