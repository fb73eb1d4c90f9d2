// Stand-in for the GL render engine's lookup-table render: a colour filter given as a lookup
// table picture. There is no GL here: nothing is drawn.
package com.weibo.image.core.render;

import android.graphics.Bitmap;

public class LookupRender extends BasicRender {

  public LookupRender(Bitmap lookup) {
  }
}
