/*
 * Opens a feed screen, closes its comment panel and drives the share dialog behind the more
 * button. The tests cover following and unfollowing while signed out, reporting twice, reposting
 * and then deleting, and which items show depending on the installed packages. open and share are
 * the steps the tests share; share finds a row of the dialog by its visible label, so the labels
 * asserted are the ones a user sees. Server state is read back through AppHarness.server to
 * confirm that each action took effect.
 */
package com.sina.weibocamera.ui.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.Signature;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

  /** WeChat's signing certificate, which the WeChat SDK checks on the installed app. */
  private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355"
      + "04061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a6865"
      + "6e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d"
      + "70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573"
      + "656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
      + "6e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b3009060355"
      + "04061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a6865"
      + "6e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d"
      + "70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573"
      + "656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
      + "6e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfb"
      + "e7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
      + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e32"
      + "54c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101"
      + "050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd"
      + "8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6a"
      + "ce57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b"
      + "891499";

  /**
   * Every test opens the feed through here, so each one starts with the comment panel closed by
   * its close button.
   */
  private static VideoListActivity open(Activity from, String mid) {
    VideoListActivity screen = AppHarness.feed(from, mid);
    screen.findViewById(R.id.comment_close).performClick();
    return screen;
  }

  /** Taps "more" on the feed and then the share item with this label. */
  private static void share(Activity screen, String label) {
    screen.findViewById(R.id.home_comment_btn_more).performClick();
    // The label has to match a row's text exactly, and labels change with state: the follow row
    // reads "+ 关注" before a follow and "已关注" after it.
    AppHarness.row(AppHarness.dialog().findViewById(R.id.share_recycler_view), label).performClick();
  }

  @Test
  public void signedOutFollowSignsInFirstThenFollowsAndUnfollows() {
    // The app starts with no session, so the follow item raises a ConfirmDialog instead of
    // following at once.
    Activity home = AppHarness.start(false);
    VideoListActivity screen = open(home, "4004");
    share(screen, "+ 关注");
    Dialog prompt = AppHarness.dialog();
    assertTrue(prompt instanceof ConfirmDialog);

    // Confirming signs in and finishes the follow in one step, so the toast, the session and the
    // server's friend list are all checked after this one tap.
    prompt.findViewById(R.id.confirm_login).performClick();
    AppHarness.waitForToast("关注成功");
    assertTrue(UserSession.isLoggedIn());
    assertFalse(prompt.isShowing());
    // The check matches the id field as text, so it relies on the server writing it exactly as
    // "\"id\":\"1004\"".
    assertTrue(AppHarness.server("friendships/friends?ouid=1001", null).toString().contains("\"id\":\"1004\""));

    // The same row now carries the followed label, and tapping it unfollows.
    share(screen, "已关注");
    AppHarness.waitForToast("已取消关注");
    assertFalse(AppHarness.server("friendships/friends?ouid=1001", null).toString().contains("\"id\":\"1004\""));
  }

  @Test
  public void aRepeatedReportCountsAsDone() {
    VideoListActivity screen = open(AppHarness.start(true), "4004");
    share(screen, "举报");
    AppHarness.waitForToast("举报成功");
    // A second report of the same feed must still give the success toast, so an answer for a feed
    // already reported counts as done.
    share(screen, "举报");
    AppHarness.waitForToast("举报成功");
  }

  @Test
  public void repostMakesAnOwnFeedThatCanBeDeleted() {
    Activity home = AppHarness.start(true);
    VideoListActivity screen = open(home, "4004");
    share(screen, "微博");
    AppHarness.waitForToast("分享成功");
    String mine = AppHarness.server("user/show?ouid=1001", null).toString();
    // The reluctant match with dotall stops at the first mid field in the profile JSON, so this
    // relies on the new repost coming first in user 1001's list; when there is no mid field at
    // all, replaceFirst leaves the whole JSON in mid.
    String mid = mine.replaceFirst("(?s).*?\"mid\":\"(\\d+)\".*", "$1");
    assertTrue(mine.contains("我分享了一个视频"));

    // The repost is opened from the feed screen; on the user's own feed the menu leaves out the
    // repost and report items and offers delete.
    VideoListActivity repost = open(screen, mid);
    repost.findViewById(R.id.home_comment_btn_more).performClick();
    String items = AppHarness.texts(AppHarness.dialog().getWindow().getDecorView());
    assertFalse(items.contains("微博") || items.contains("举报"));
    AppHarness.dialog().findViewById(R.id.share_delete).performClick();
    AppHarness.waitForToast("删除成功");
    // After delete the server answers "not found" for that mid, and the open screen must no longer
    // show the repost's text.
    assertTrue(AppHarness.server("status/show?mid=" + mid, null).toString().contains("not found"));
    assertFalse(AppHarness.texts(repost).contains("我分享了一个视频"));
  }

  @Test
  public void weChatAndQqItemsOnlyWhenTheirAppsAreInstalled() {
    VideoListActivity screen = open(AppHarness.start(false), "4004");
    screen.findViewById(R.id.home_comment_btn_more).performClick();
    // Signed out and with neither package installed, the dialog holds only these four items, in
    // this order.
    assertEquals("微博\n+ 关注\n举报\n取消\n", AppHarness.texts(AppHarness.dialog().getWindow().getDecorView()));
    AppHarness.dialog().dismiss();

    // The package is installed with the certificate above so that the signature check passes; the
    // second package is given no signature.
    AppHarness.install("com.tencent.mm", 0, new Signature(WECHAT_CERT));
    AppHarness.install("com.tencent.mobileqq", 0);
    // The dialog is opened anew after the installs, so its items are built again; the four new
    // items appear between 微博 and + 关注.
    screen.findViewById(R.id.home_comment_btn_more).performClick();
    assertEquals("微博\n微信好友\n朋友圈\nQQ\nQQ空间\n+ 关注\n举报\n取消\n",
        AppHarness.texts(AppHarness.dialog().getWindow().getDecorView()));
  }

  @Test
  public void aFeedWithoutStatusOpensWithoutDelete() {
    // A Feed made with the no-argument constructor is the feed without a status; setFeed must
    // still succeed and leave delete GONE, not only invisible.
    ShareDialog dialog = new ShareDialog(open(AppHarness.start(true), "4004"));
    dialog.setFeed(new Feed());
    assertEquals(View.GONE, dialog.findViewById(R.id.share_delete).getVisibility());
  }
}
