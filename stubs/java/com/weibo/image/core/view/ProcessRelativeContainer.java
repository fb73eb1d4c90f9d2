// Stand-in for the GL render engine's preview container: a RelativeLayout that sizes itself to
// the content's aspect ratio (ContainerViewHelper) and reports the preview size.
package com.weibo.image.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProcessRelativeContainer extends RelativeLayout {
  private ContainerViewHelper.ScaleType scaleType = ContainerViewHelper.ScaleType.FIT_CENTER;
  private int previewWidth;
  private int previewHeight;

  public ProcessRelativeContainer(Context context) {
    super(context);
  }

  public ProcessRelativeContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setScaleType(ContainerViewHelper.ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  public void setAspectRatio(float aspectRatio, int width, int height) {
    int[] size = ContainerViewHelper.measure(scaleType, aspectRatio, width, height);
    previewWidth = size[0];
    previewHeight = size[1];
    requestLayout();
  }

  public int getPreviewWidth() {
    return previewWidth > 0 ? previewWidth : getWidth();
  }

  public int getPreviewHeight() {
    return previewHeight > 0 ? previewHeight : getHeight();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (previewWidth > 0 && previewHeight > 0) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
