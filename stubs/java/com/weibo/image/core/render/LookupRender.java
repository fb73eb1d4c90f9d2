// Stand-in for the GL render engine's lookup-table render: a colour filter given as a lookup
// table picture. It keeps the table; nothing is drawn.
package com.weibo.image.core.render;

import android.graphics.Bitmap;

public class LookupRender extends BasicRender {
  private final Bitmap lookup;

  public LookupRender(Bitmap lookup) {
    this.lookup = lookup;
  }

  public Bitmap getLookup() {
    return lookup;
  }
}
