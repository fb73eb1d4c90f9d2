package com.sina.weibocamera.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.weibo.balloonfish.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeManagerTest {

  private final List<NoticeNumbers> posted = new ArrayList<>();

  @Test
  public void pollingInFrontUpdatesTheBadges() throws Exception {
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = screen.get();
    new WeiboLoginHelper(main).login(null);
    AppHarness.waitFor("sign-in", () -> UserSession.isLoggedIn() && main.findViewById(R.id.home_bottom_message) != null);
    // Someone new follows the user; the app goes to the background and comes back, which starts
    // the polling again.
    String fan = call("user/login?uid=1003&access_token=stub_token_1003", null)
        .getAsJsonObject("data").get("session_id").getAsString();
    call("friendships/destroy?ouid=1001", fan);
    call("friendships/create?ouid=1001", fan);
    screen.pause().stop();
    screen.restart().resume();
    JsonObject news = call("notice/news", UserSession.getSessionId()).getAsJsonObject("data");
    int fans = news.get("new_fans_num").getAsInt();
    String sum = String.valueOf(fans + news.get("interaction_num").getAsInt());
    TextView count = main.findViewById(R.id.home_bottom_message);
    AppHarness.waitFor("the message count", () -> count.isShown() && sum.contentEquals(count.getText()));

    main.findViewById(R.id.home_bottom_profile).performClick();
    AppHarness.settle(500);
    for (Fragment page : main.getSupportFragmentManager().getFragments()) {
      if (page instanceof ProfileFragment) {
        // The badge is drawn over the messages button, in its colour.
        View badge = ((ViewGroup) page.getView().findViewById(R.id.toolbar_more)).getChildAt(1);
        Bitmap drawn = Bitmap.createBitmap(badge.getWidth(), badge.getHeight(), Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(drawn));
        assertTrue(hasColour(drawn, 0xFFFF5F5F));
      }
    }
    assertTrue(fans > 0);
    call("friendships/destroy?ouid=1001", fan);
  }

  @Test
  public void onlyChangedCountsArePostedAndOnlyWhenSignedIn() throws Exception {
    // The app is in the background: only the fetches below run.
    NoticeManager.instance.stopPolling();
    EventBus.getDefault().register(this);
    UserSession.logout();
    NoticeManager.instance.fetchNotices();
    AppHarness.settle(500);
    assertEquals(0, posted.size());

    AppHarness.signIn("1001", call("user/login?uid=1001&access_token=stub_token_1001", null)
        .getAsJsonObject("data").get("session_id").getAsString());
    NoticeManager.instance.getNotices().newFansNum = -1;
    NoticeManager.instance.fetchNotices();
    AppHarness.waitFor("the counts", () -> posted.size() == 1);
    NoticeManager.instance.fetchNotices();
    AppHarness.settle(500);
    assertEquals(1, posted.size());
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onNotices(NoticeNumbers numbers) {
    posted.add(numbers);
  }

  private static boolean hasColour(Bitmap bitmap, int colour) {
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        if (bitmap.getPixel(x, y) == colour) {
          return true;
        }
      }
    }
    return false;
  }

  /** Asks the stub server directly, as another user or client would. */
  private static JsonObject call(String path, String session) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:"
        + RuntimeEnvironment.getApplication().getString(R.string.net_server_port) + "/" + path).openConnection();
    if (session != null) {
      http.setRequestProperty("X-Session-Id", session);
    }
    try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
      return new JsonParser().parse(in).getAsJsonObject();
    }
  }
}
