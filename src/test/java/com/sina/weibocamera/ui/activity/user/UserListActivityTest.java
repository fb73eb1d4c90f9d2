/*
 * Checks the user list screen against the server's lists of fans, follows and likers. showsUsers
 * is shared by every test: it waits for as many rows as the server returned, then compares each
 * row's name with the server entry at the same index. The fans test also checks that opening one's
 * own fan list sets NoticeManager's new-fan count back to zero.
 */
package com.sina.weibocamera.ui.activity.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.manager.NoticeManager;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

  /** Checks that the list shows the server's users, in order. */
  private static void showsUsers(Activity list, JsonArray users) {
    RecyclerView rows = list.findViewById(R.id.recycler_view);
    // The loop below reads rows by position, so the counts must match first; getChildAt past the
    // last row would return null.
    AppHarness.waitFor("the rows", () -> rows.getChildCount() == users.size());
    for (int i = 0; i < users.size(); i++) {
      assertEquals(users.get(i).getAsJsonObject().get("name").getAsString(),
          AppHarness.text(rows.getChildAt(i), R.id.name));
    }
  }

  @Test
  public void openingOwnFansClearsTheNewFansBadge() {
    String fan = AppHarness.newFan("1005");
    String session = AppHarness.signIn("1001");
    // The count has to be above zero before the screen opens, or the final check for zero could
    // not show that opening the list cleared it.
    NoticeManager.instance.fetchNotices();
    AppHarness.waitFor("the new fan", () -> NoticeManager.instance.getNotices().newFansNum > 0);
    // The deep link opens user 1001's own profile, and a tap on the fan count there leads on to
    // the fan list.
    Activity own = AppHarness.link("weibocamera://profile?uid=1001");
    own.findViewById(R.id.user_header_fan_count).performClick();
    // The expected names are the first 40 followers the server returns for 1001, read with the
    // session of the signed-in user.
    showsUsers(AppHarness.follow(own), AppHarness.server("friendships/followers?ouid=1001&count=40", session).getAsJsonObject("data").getAsJsonArray("users"));
    assertEquals(0, NoticeManager.instance.getNotices().newFansNum);
    AppHarness.server("friendships/destroy?ouid=1001", fan);
  }

  @Test
  public void followsAndLikersListsShowTheirUsers() {
    String session = AppHarness.signIn("1001");
    // A plain activity serves only as the launcher, so each screen launched from it can be picked
    // up with follow.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    UserListActivity.launch(from, UserListActivity.TYPE_FOLLOWS, "1002");
    Activity follows = AppHarness.follow(from);
    // The title tells the list types apart: the follows string for TYPE_FOLLOWS here, the like
    // string for the likers list below.
    assertEquals(from.getString(R.string.value_title_follows), AppHarness.text(follows, R.id.title_bar_title));
    showsUsers(follows, AppHarness.server("friendships/friends?ouid=1002&count=40", session).getAsJsonObject("data").getAsJsonArray("users"));
    UserListActivity.launchLike(from, "4001");
    Activity likers = AppHarness.follow(from);
    assertEquals(from.getString(R.string.like), AppHarness.text(likers, R.id.title_bar_title));
    // Likers come under the "likes" key of the answer, not "users", but rows still show each
    // entry's name.
    showsUsers(likers, AppHarness.server("like/list?mid=4001&count=40", session).getAsJsonObject("data").getAsJsonArray("likes"));
  }
}
