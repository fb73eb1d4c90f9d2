/*
 * Walks from user 1001's profile to the picture detail screen. The test waits for the profile's
 * bio text, selects the second tab (index 1) and taps the first image in that grid. The detail
 * screen is then checked by the prefix of the text AppHarness.texts gathers; its header shows the
 * page position, "1/2" at first and "2/2" after the pager moves to item 1.
 */
package com.sina.weibocamera.ui.activity.picture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureWeiboDetailActivityTest {

  @Test
  public void imageTabOfAProfileOpensThePictureFeed() {
    Activity home = AppHarness.start(false);
    UserActivity.launchById(home, "1001");
    Activity profile = AppHarness.follow(home);
    AppHarness.waitFor("the profile", () -> AppHarness.texts(profile).contains("拍点生活里的小事"));
    ((TabLayout) profile.findViewById(R.id.user_tab)).getTabAt(1).select();
    RecyclerView images = profile.findViewById(R.id.image_recycler_view);
    // Both conditions are awaited because the grid fills only after the tab's data arrives;
    // tapping getChildAt(0) before that would hit a null child.
    AppHarness.waitFor("the pictures", () -> !AppHarness.texts(profile).isEmpty() && images.getChildCount() > 0);
    images.getChildAt(0).performClick();

    PictureWeiboDetailActivity detail = (PictureWeiboDetailActivity) AppHarness.follow(profile);
    String shown = AppHarness.texts(detail);
    // The shown text is passed as the failure message, so a mismatch prints the whole screen text.
    assertTrue(shown, shown.startsWith("图片详情\n1/2\n小橙\n更多\n两张照片\n"));
    ((ViewPager) detail.findViewById(R.id.picture_pager)).setCurrentItem(1);
    assertTrue(AppHarness.texts(detail).startsWith("图片详情\n2/2\n"));
  }
}
