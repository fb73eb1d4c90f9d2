// Stand-in for the render engine's face-detector hook: what a pipeline is given to find faces in
// a frame (for the face-shaping renders).
package com.weibo.image.core.face;

import android.graphics.Bitmap;
import android.graphics.PointF;

public interface IFaceDetector {
  /** Fills centers with the middle points between the eyes of the faces found; returns the count. */
  int findFaces(Bitmap frame, PointF[] centers);
}
