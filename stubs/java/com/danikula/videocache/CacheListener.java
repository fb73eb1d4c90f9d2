// Stand-in for AndroidVideoCache's CacheListener (library not served): told how much of a proxied
// URL is in the cache file.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
  void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
