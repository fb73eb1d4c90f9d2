// Stand-in for the GL render engine's IAdjustable: a render whose strength can be set.
package com.weibo.image.core.filter;

public interface IAdjustable {
  void adjust(int progress, int start, int end);
}
