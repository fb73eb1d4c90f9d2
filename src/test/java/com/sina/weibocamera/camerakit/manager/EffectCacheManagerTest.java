/*
 * Downloads stickers through EffectCacheManager from the stub server's list and checks the order
 * of its callbacks. A package whose md5 does not match fails to download. One that matches but
 * belongs to no listed sticker downloads, then fails to load. A listed sticker loads with its
 * frames and music on disk.
 */
package com.sina.weibocamera.camerakit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.effect.Effect;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectCacheManagerTest {
  /**
   * Each callback appends one word plus a space, so the log reads as the order of the callbacks;
   * the test clears it between downloads.
   */
  private final StringBuilder calls = new StringBuilder();
  private Effect loaded;

  private void download(JsonEffect sticker) {
    EffectCacheManager.getInstance().downloadEffect(sticker, new EffectCacheManager.EmptyEffectCallback() {
      @Override
      public void onReady(JsonEffect s) {
        calls.append("ready ");
      }

      @Override
      public void onLoaded(JsonEffect s, Effect effect) {
        loaded = effect;
        calls.append("loaded ");
      }

      @Override
      public void onDownloadFailed(JsonEffect s) {
        calls.append("download failed ");
      }

      @Override
      public void onLoadFailed(JsonEffect s) {
        calls.append("load failed ");
      }
    });
    // Ends only on a final callback: "ready " ends in "dy ", so the wait goes on past it until
    // "loaded ", "download failed " or "load failed ".
    AppHarness.waitFor("the sticker", () -> calls.toString().endsWith("ed "));
  }

  /** A sticker the server does not list, with another sticker's package. */
  private static JsonEffect unlisted(long id, JsonEffect from, String md5) {
    // Same type and package address as the listed sticker, but with its own id and the md5 given.
    JsonEffect sticker = new JsonEffect();
    sticker.id = id;
    sticker.type = from.type;
    sticker.zip_url = from.zip_url;
    sticker.zip_md5 = md5;
    return sticker;
  }

  @Test
  public void packagesAreCheckedByMd5AndUnpackedWithTheirPassword() {
    ArrayList<JsonEffect> list = new ArrayList<>();
    EffectCacheManager.getInstance().fetchEffectList(new EffectCacheManager.EffectListCallback() {
      @Override
      public void onListLoaded(ArrayList<JsonEffect> effects) {
        list.addAll(effects);
      }

      @Override
      public void onError(Exception t) {
      }
    });
    AppHarness.waitFor("the sticker list", () -> !list.isEmpty());
    JsonEffect music = list.get(2);

    // This md5 is not the package's, so the check fails before "ready" is ever reported.
    download(unlisted(900001, music, "0123456789abcdef0123456789abcdef"));
    assertEquals("download failed ", calls.toString());

    calls.setLength(0);
    download(unlisted(900002, music, music.zip_md5));
    assertEquals("ready load failed ", calls.toString());
    assertEquals("贴纸加载失败，请重新下载", ShadowToast.getTextOfLatestToast());

    calls.setLength(0);
    download(music);
    assertEquals("ready loaded ", calls.toString());
    assertEquals(1, loaded.parts.size());
    assertTrue(new File(loaded.getFramePath(loaded.parts.get(0), 1)).exists());
    assertTrue(new File(loaded.getMusicPath()).exists());
    assertTrue(music.hasCached);
  }
}
