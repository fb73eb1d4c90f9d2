/*
 * Tests the mention picker opened by the "/main/at_friends" route with request code 7 from a bare
 * host Activity. The first round taps the first followed user and expects RESULT_OK with that
 * user's id and type "user", checked against the same follow list fetched from the server with the
 * session. The second round goes through the search bar into SearchActivity, whose result is
 * handed back to the picker by hand. The second test makes the server unreachable during a refresh
 * and expects the spinner to stop after the network-error toast.
 */
package com.sina.weibocamera.ui.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AtSearchActivityTest {

  /** Taps the first row once the list shows count rows; returns its name. */
  private static String pickFirst(Activity screen, int count) {
    RecyclerView list = screen.findViewById(R.id.recycler_view);
    // Waiting for an exact count rather than any rows makes sure the list matches the whole data
    // set, so child 0 is its first entry.
    AppHarness.waitFor("the rows", () -> list.getChildCount() == count);
    String name = AppHarness.text(list.getChildAt(0), R.id.item_name);
    list.getChildAt(0).performClick();
    return name;
  }

  @Test
  public void pickAFollowOrASearchedUserToMention() {
    String session = AppHarness.signIn("1001");
    Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
    ARouter.getInstance().build("/main/at_friends").navigation(editor, 7);
    Activity at = AppHarness.follow(editor);
    // count=30 is expected to cover every follow, since pickFirst waits for exactly follows.size()
    // rows and would otherwise time out.
    JsonArray follows = AppHarness.server("friendships/friends?ouid=1001&count=30", session).getAsJsonObject("data").getAsJsonArray("users");
    JsonObject first = follows.get(0).getAsJsonObject();
    assertEquals(first.get("screen_name").getAsString(), pickFirst(at, follows.size()));
    Intent picked = shadowOf(at).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
    assertEquals(first.get("id").getAsString(), picked.getStringExtra("key_result_id"));
    assertEquals("user", picked.getStringExtra("key_result_type"));

    ARouter.getInstance().build("/main/at_friends").navigation(editor, 7);
    at = AppHarness.follow(editor);
    at.findViewById(R.id.search_bar).performClick();
    // The search screen is built from the captured request intent instead of being launched, so
    // its result has to be passed back to the picker with receiveResult further down.
    ShadowActivity.IntentForResult request = shadowOf(at).getNextStartedActivityForResult();
    Activity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
    EditText text = search.findViewById(R.id.search_edit_text);
    // Whitespace alone counts as empty input: Enter on "  " must show the empty-search toast
    // instead of running a search.
    text.setText("  ");
    text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals(search.getString(R.string.value_input_search_empty), AppHarness.toast());
    text.setText("蓝");
    search.findViewById(R.id.item_search_topic).performClick();
    assertEquals("阿蓝", pickFirst(search, 1));
    // receiveResult delivers SearchActivity's result code and intent to the picker, which is
    // expected to pass id 1003 and the name "阿蓝" on as its own result.
    shadowOf(at).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    assertEquals("1003", shadowOf(at).getResultIntent().getStringExtra("key_result_id"));
    assertEquals("阿蓝", shadowOf(at).getResultIntent().getStringExtra("key_result_name"));
  }

  @Test
  public void aRefreshThatFailsStopsSpinning() throws Exception {
    AppHarness.signIn("1001");
    AtSearchActivity at = Robolectric.buildActivity(AtSearchActivity.class).setup().get();
    RecyclerView list = at.findViewById(R.id.recycler_view);
    AppHarness.waitFor("the rows", () -> list.getChildCount() > 0);
    AppHarness.serverUnreachable();
    try {
      at.onRefresh();
      AppHarness.waitForToast(at.getString(R.string.network_error));
    } finally {
      // Restoring the client in finally means a failed wait still leaves a reachable server for
      // the remaining tests.
      ApiHolder.init();
    }
    assertFalse(((SwipeRefreshLayout) at.findViewById(R.id.refresh_layout)).isRefreshing());
  }
}
