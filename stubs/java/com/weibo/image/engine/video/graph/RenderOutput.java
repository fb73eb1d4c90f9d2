// Stand-in for the render engine's render output: the texture a decoder renders frames into and
// the draw call per frame. With no GL here, drawing counts the frames.
package com.weibo.image.engine.video.graph;

import android.graphics.SurfaceTexture;

public class RenderOutput {
  private SurfaceTexture surfaceTexture;
  private int framesDrawn;

  public synchronized SurfaceTexture getSurfaceTexture() {
    if (surfaceTexture == null) {
      surfaceTexture = new SurfaceTexture(0);
    }
    return surfaceTexture;
  }

  public void onDrawFrame() {
    framesDrawn++;
  }

  public synchronized void release() {
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
  }
}
