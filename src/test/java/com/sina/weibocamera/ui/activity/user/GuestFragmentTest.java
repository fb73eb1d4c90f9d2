/*
 * Opens another user's page from a profile link while signed in as 1001 and checks its actions
 * against user/show on the server. open stores the session that server uses, so open must run
 * before server. The follow test toggles twice so the account ends as it started. The menu test
 * unblocks, blocks again after a confirm, and opens the user's web page.
 */
package com.sina.weibocamera.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestFragmentTest {

  /**
   * Set by open and read by server; it stays null until open runs.
   */
  private String session;

  /** Opens the user's page from a profile link, signed in as 1001. */
  private Activity open(String uid, String name) {
    session = AppHarness.signIn("1001");
    Activity page = AppHarness.link("weibocamera://profile?uid=" + uid);
    AppHarness.waitFor("the user", () -> name.equals(AppHarness.text(page, R.id.user_header_name)));
    return page;
  }

  private String server(String uid, String field) {
    return AppHarness.server("user/show?ouid=" + uid, session).getAsJsonObject("data").getAsJsonObject("user").get(field).getAsString();
  }

  @Test
  public void followAndUnfollowChangeTheFanCount() {
    Activity page = open("1005", "红气球");
    TextView fans = page.findViewById(R.id.user_header_fan_count);
    int before = Integer.parseInt(fans.getText().toString());
    boolean following = Boolean.parseBoolean(server("1005", "following"));
    GuestFragment guest = (GuestFragment) ((UserActivity) page).getSupportFragmentManager().getFragments().get(0);
    // step is the expected change in fans. If 1005 is not followed, the loop runs {1, 0}: a follow
    // adds one fan, then an unfollow returns to the starting count. If 1005 is already followed,
    // it runs {-1, 0}.
    for (int step : new int[] {following ? -1 : 1, 0}) {
      page.findViewById(R.id.user_header_follow).performClick();
      // For step 0 the server's following flag must equal the starting value again; for the first
      // step it must differ.
      AppHarness.waitFor("the follow", () -> (step == 0) == (following == Boolean.parseBoolean(server("1005", "following"))));
      // refreshData reloads the page data so the fan count can reflect the server after the
      // toggle.
      guest.refreshData();
      AppHarness.waitFor("the count", () -> String.valueOf(before + step).equals(fans.getText().toString()));
    }
  }

  @Test
  public void moreMenuUnblocksBlocksAndOpensTheWeiboPage() {
    Activity page = open("1006", "紫色星球");
    page.findViewById(R.id.toolbar_more).performClick();
    AppHarness.choose(page.getString(R.string.value_profile_unblock));
    AppHarness.waitForToast(page.getString(R.string.remove_blakclist_success));
    assertEquals("0", server("1006", "blocking"));
    page.findViewById(R.id.toolbar_more).performClick();
    AppHarness.choose(page.getString(R.string.value_profile_block));
    // Blocking asks for confirmation before it is sent, while the unblock above went through
    // directly.
    AppHarness.confirm();
    AppHarness.waitForToast(page.getString(R.string.add_blacklist_success));
    assertEquals("1", server("1006", "blocking"));
    page.findViewById(R.id.toolbar_more).performClick();
    AppHarness.choose(page.getString(R.string.value_profile_check_wb));
    Intent web = shadowOf(page).getNextStartedActivity();
    assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("https://m.weibo.cn/u/1006", web.getStringExtra(SimpleWebViewActivity.KEY_URL));
  }
}
