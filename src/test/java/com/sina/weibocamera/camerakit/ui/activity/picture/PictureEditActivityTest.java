/*
 * Checks the picture edit screen opened by a takephoto link, using a striped test image so a blur
 * can be measured pixel by pixel. After a filter pick and a tilt-shift circle, the picture is
 * shared to QQ and finally handed to Weibo as a picfilter link carrying the filter id. Weibo is
 * installed at 4000, above the 3365 that the share helper test needs for that link. NATIVE
 * graphics mode lets the bitmaps be drawn, compressed and read back as real pixels.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.weibo.balloonfish.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditActivityTest {

  /** Vertical black and white stripes, one pixel each, so a blur turns them grey. */
  static File stripes(String name) throws Exception {
    // 200x240 pixels: even columns black, odd columns white, so each pixel differs from its left
    // and right neighbours.
    Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 240; y++) {
        bitmap.setPixel(x, y, x % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
      }
    }
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    // Writes a lossless PNG into the app's files directory, whose path the takephoto link passes
    // on.
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  @Test
  public void takephotoLinkEditsSharesAndHandsThePictureToWeibo() throws Exception {
    AppHarness.install("com.sina.weibo", 4000);
    AppHarness.install("com.tencent.mobileqq", 1);
    // QQ's share activity answers ACTION_SEND in the default category, so the package manager
    // resolves a share target inside the QQ package.
    IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
    send.addCategory(Intent.CATEGORY_DEFAULT);
    ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addIntentFilterForActivity(qq, send);
    File pic = stripes("takephoto.png");
    AppHarness.waitFor("the server's filters", () -> FilterManager.getInstance().getFilters().size() > 1);
    // isprocess=1 together with the picture path opens the picture edit screen directly.
    Activity edit = AppHarness.link("weibocamera://takephoto?isprocess=1&pic=" + pic.getPath());
    assertTrue(edit instanceof PictureEditActivity);

    RecyclerView filters = edit.findViewById(R.id.picture_filter_list);
    AppHarness.waitFor("the filter strip", () -> filters.getChildCount() > 1);
    filters.getChildAt(1).performClick();
    // Strip position 1 is taken to be manager filter 1; its id must come back as wbc_<id> in the
    // Weibo link.
    int filterId = FilterManager.getInstance().getFilters().get(1).getId();

    // the tilt-shift tool: a circle, confirmed, blurs the picture around it
    edit.findViewById(R.id.picture_shaft).performClick();
    View tool = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    tool.findViewById(R.id.circle).performClick();
    tool.findViewById(R.id.ok).performClick();
    ImageView picture = edit.findViewById(R.id.picture_view);
    Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
    // Inside the circle the picture stays sharp: (100, 100) is in an even column and stays pure
    // black.
    assertEquals(0xFF000000, shown.getPixel(100, 100));
    // At the corner both stripe colours turn grey: (2, 2), in an even column, is no longer black,
    // and (3, 3), in an odd column, is no longer white.
    assertNotEquals(0xFF000000, shown.getPixel(2, 2));
    assertNotEquals(0xFFFFFFFF, shown.getPixel(3, 3));

    edit.findViewById(R.id.picture_share).performClick();
    ViewGroup bar = edit.findViewById(R.id.picture_share_bar);
    // The share bar has three entries, with QQ at index 1.
    assertEquals(3, bar.getChildCount());
    assertEquals("QQ", ((TextView) bar.getChildAt(1)).getText().toString());
    bar.getChildAt(1).performClick();
    Intent share = shadowOf(edit).getNextStartedActivity();
    assertEquals("com.tencent.mobileqq", share.getPackage());
    // The QQ intent carries the local path of the saved picture, and that file must not be empty.
    assertTrue(new File(share.getStringExtra("imageLocalUrl")).length() > 0);
    // Sends RESULT_OK back from QQ, which should show the success toast.
    shadowOf(edit).receiveResult(share, Activity.RESULT_OK, new Intent());
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

    edit.findViewById(R.id.picture_done).performClick();
    Uri weibo = shadowOf(edit).getNextStartedActivity().getData();
    assertEquals("picfilter", weibo.getHost());
    // The filter picked earlier goes into filter_id with the wbc_ prefix, and from is "1".
    assertEquals("wbc_" + filterId, weibo.getQueryParameter("filter_id"));
    assertEquals("1", weibo.getQueryParameter("from"));
    assertTrue(new File(Uri.parse(weibo.getQueryParameter("pic")).getPath()).length() > 0);
    // Once the picture is handed to Weibo, the edit screen finishes.
    assertTrue(edit.isFinishing());
  }
}
