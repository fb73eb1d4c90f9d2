// Stand-in for AndroidVideoCache's FileNameGenerator (library not served): names the cache file of
// a URL inside the cache directory.
package com.danikula.videocache;

public interface FileNameGenerator {
  String generate(String url);
}
