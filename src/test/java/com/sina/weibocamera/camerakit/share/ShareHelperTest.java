/*
 * Checks the share helper's Weibo picfilter link and its share-item list as Weibo and QQ get
 * installed. With no clients the list is empty and the link only shows a toast. Weibo at version
 * 3364 is refused as too old and starts nothing, while 3365 lets the link open with each argument
 * placed in the query string.
 */
package com.sina.weibocamera.camerakit.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.entity.ShareItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /**
   * Asks for a picfilter link for one picture, with filter ids "12,13", sticker ids "weibo_7,8",
   * tag "#tag#", a topic, from "1", an empty last argument and null for the rest.
   */
  private void openPicFilter() {
    ShareHelper.openPicFilter(activity, Uri.parse("file:///p.png"), null, "12,13", "weibo_7,8", null, null, null,
        "#tag#", "topic", "1", "");
  }

  /**
   * Writes each share item as its name, its type and a space, so "微博1 QQ4 QQ空间5 " means types 1, 4
   * and 5 in that order.
   */
  private String names() {
    StringBuilder out = new StringBuilder();
    List<ShareItem> items = ShareHelper.getShareItems(app);
    for (ShareItem item : items) {
      out.append(item.shareName).append(item.type).append(' ');
    }
    return out.toString();
  }

  @Test
  public void weiboLinksNeedAClientRecentEnough() {
    assertEquals("", names());
    openPicFilter();
    assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());

    AppHarness.install("com.sina.weibo", 3364);
    openPicFilter();
    assertEquals("当前微博客户端版本过低，请升级后再试", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());

    AppHarness.install("com.sina.weibo", 3365);
    AppHarness.install("com.tencent.mobileqq", 1);
    assertEquals("微博1 QQ4 QQ空间5 ", names());
    openPicFilter();
    String link = shadowOf(activity).getNextStartedActivity().getDataString();
    // filter_id holds only wbc_12, taken from the first id of "12,13", and sticker_id begins with
    // wbc_7.
    assertTrue(link, link.startsWith("sinaweibo://picfilter?&pic=file:///p.png&filter_id=wbc_12&sticker_id=wbc_7"));
    // The tag arrives percent-encoded (# becomes %23), and the empty last argument leaves urlindex
    // with no value.
    assertTrue(link, link.endsWith("&tags=%23tag%23&sticker_topic=topic&from=1&urlindex="));
  }
}
