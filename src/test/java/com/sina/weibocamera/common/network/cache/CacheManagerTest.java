/*
 * Tests CacheManager's memory and disk layers. The test puts a reply fetched from the music tag
 * API, expects get and load to return that same object, and waits for the background write to
 * leave one finished file in data_cache. It then clears the private in-memory map by reflection,
 * so the next load has to decode the file into a new object. Every load must answer on the main
 * thread, and a key never stored gives null from get and an error from load.
 */
package com.sina.weibocamera.common.network.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

  /** What load reported, and whether on the main thread. */
  private static class Loaded implements CacheCallback<JsonMusicTagList> {
    /**
     * Set by whichever callback runs; load waits until one of these is non-null.
     */
    JsonMusicTagList value;
    Exception error;
    boolean onMain;

    @Override
    public void onSuccess(JsonMusicTagList value) {
      this.value = value;
      // Taken inside the callback, so it records the thread the cache delivered on.
      onMain = Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onError(Exception e) {
      error = e;
      onMain = Looper.myLooper() == Looper.getMainLooper();
    }
  }

  private static Loaded load(String key) {
    Loaded loaded = new Loaded();
    CacheManager.getInstance().load(key, loaded);
    AppHarness.waitFor("the cache", () -> loaded.value != null || loaded.error != null);
    // Checked on every load, including the error case.
    assertTrue(loaded.onMain);
    return loaded;
  }

  @Test
  public void keepsRepliesInMemoryAndOnDisk() throws Exception {
    CacheManager cache = CacheManager.getInstance();
    JsonMusicTagList tags = CameraKitManager.getApi().getMusicTagList(20).blockingFirst().data;
    cache.put("music_tags", tags);
    assertSame(tags, cache.get("music_tags"));
    assertSame(tags, load("music_tags").value);

    // Another run of the app: memory is empty and the file written in the background is read.
    File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data_cache");
    // Waits for exactly one file whose name does not end in ".tmp", since such a name is not
    // accepted as the finished file.
    AppHarness.waitFor("the cache file", () -> dir.list() != null && dir.list().length == 1
        && !dir.list()[0].endsWith(".tmp"));
    // Reaches the private field named "memory" and expects it to be a Map.
    Field memory = CacheManager.class.getDeclaredField("memory");
    memory.setAccessible(true);
    ((Map<?, ?>) memory.get(cache)).clear();
    JsonMusicTagList read = load("music_tags").value;
    // A different instance proves the value came from the file, so it is compared by field values
    // instead.
    assertNotSame(tags, read);
    assertEquals(tags.tags.get(0).name, read.tags.get(0).name);
    assertEquals(tags.musics.get(0).name, read.musics.get(0).name);

    // Nothing stored: load reports an error (the callers then show their empty state).
    assertNull(cache.get("never_stored"));
    // Load reports a missing key through onError, which load still requires on the main thread.
    assertNotNull(load("never_stored").error);
  }
}
