package com.sina.weibocamera.ui.activity.user;

import static com.sina.weibocamera.Screens.data;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.Screens;
import com.sina.weibocamera.ServerCalls;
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
    AppHarness.waitFor("the rows", () -> rows.getChildCount() == users.size());
    for (int i = 0; i < users.size(); i++) {
      assertEquals(users.get(i).getAsJsonObject().get("name").getAsString(),
          Screens.text(rows.getChildAt(i), R.id.name));
    }
  }

  @Test
  public void openingOwnFansClearsTheNewFansBadge() {
    String fan = ServerCalls.login("1005");
    ServerCalls.get("friendships/destroy?ouid=1001", fan);
    ServerCalls.get("friendships/create?ouid=1001", fan);
    String session = ServerCalls.login("1001");
    AppHarness.signIn("1001", session);
    NoticeManager.instance.fetchNotices();
    AppHarness.waitFor("the new fan", () -> NoticeManager.instance.getNotices().newFansNum > 0);
    Activity own = Screens.link("weibocamera://profile?uid=1001");
    own.findViewById(R.id.user_header_fan_count).performClick();
    showsUsers(AppHarness.follow(own), data("friendships/followers?ouid=1001&count=40", session).getAsJsonArray("users"));
    assertEquals(0, NoticeManager.instance.getNotices().newFansNum);
    ServerCalls.get("friendships/destroy?ouid=1001", fan);
  }

  @Test
  public void followsAndLikersListsShowTheirUsers() {
    String session = ServerCalls.login("1001");
    AppHarness.signIn("1001", session);
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    UserListActivity.launch(from, UserListActivity.TYPE_FOLLOWS, "1002");
    Activity follows = AppHarness.follow(from);
    assertEquals(from.getString(R.string.value_title_follows), Screens.text(follows, R.id.title_bar_title));
    showsUsers(follows, data("friendships/friends?ouid=1002&count=40", session).getAsJsonArray("users"));
    UserListActivity.launchLike(from, "4001");
    Activity likers = AppHarness.follow(from);
    assertEquals(from.getString(R.string.like), Screens.text(likers, R.id.title_bar_title));
    showsUsers(likers, data("like/list?mid=4001&count=40", session).getAsJsonArray("likes"));
  }
}
