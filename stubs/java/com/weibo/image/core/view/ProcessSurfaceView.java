// Stand-in for the GL render engine's ProcessSurfaceView: the surface the preview is shown on.
// With no GL here it is a plain SurfaceView that players and the camera draw into.
package com.weibo.image.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ProcessSurfaceView extends SurfaceView {
  public ProcessSurfaceView(Context context) {
    super(context);
  }

  public ProcessSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
