/*
 * Signed in as 1001, opens the blacklist and waits until it shows as many rows as total_number
 * from block/list. The row for "紫色星球" is unblocked and then blocked again with its own button.
 * Each time the test waits for the button label to switch, then confirms user 1006's blocking flag
 * through user/show. Tapping the row's click_layout must open UserActivity.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

  @Test
  public void unblockAndBlockAgainFromARow() {
    String session = AppHarness.signIn("1001");
    BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
    int blocked = AppHarness.server("block/list?count=20", session).getAsJsonObject("data").get("total_number").getAsInt();
    RecyclerView list = blacklist.findViewById(R.id.recycler_view);
    AppHarness.waitFor("the rows", () -> list.getChildCount() == blocked);
    View row = AppHarness.row(list, "紫色星球");
    TextView button = row.findViewById(R.id.unblack);
    button.performClick();
    // After an unblock the label becomes add_blacklist, so it always names the action the next tap
    // will take.
    AppHarness.waitFor("the unblock", () -> blacklist.getString(R.string.add_blacklist).equals(button.getText().toString()));
    assertEquals("0", blocking(session));
    button.performClick();
    AppHarness.waitFor("the block", () -> blacklist.getString(R.string.remove_blacklist).equals(button.getText().toString()));
    assertEquals("1", blocking(session));
    row.findViewById(R.id.click_layout).performClick();
    assertEquals(UserActivity.class, AppHarness.follow(blacklist).getClass());
  }

  private static String blocking(String session) {
    return AppHarness.server("user/show?ouid=1006", session).getAsJsonObject("data").getAsJsonObject("user").get("blocking").getAsString();
  }
}
