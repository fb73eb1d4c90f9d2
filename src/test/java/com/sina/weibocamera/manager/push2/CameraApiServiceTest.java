package com.sina.weibocamera.manager.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.api.ApiGenerator;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.model.entity.Black;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.model.response.UserListResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server as the app's own service interface reads it. */
@RunWith(RobolectricTestRunner.class)
public class CameraApiServiceTest {

  private final CameraApiService api = ApiHolder.getService();

  @After
  public void signOut() {
    UserSession.saveLogin(null, null);
  }

  private static void signIn(String uid) {
    AppHarness.signIn(uid, ApiGenerator.getService().login("stub_token_" + uid, uid, "key")
        .blockingFirst().getData().sessionId);
  }

  /** All follower ids of uid, page by page as UserListActivity reads them. */
  private List<String> followers(long uid) {
    List<String> ids = new ArrayList<>();
    long cursor = 0;
    do {
      UserListResponse page = api.getFollowers(uid, cursor, 1).blockingFirst().getData();
      for (User user : page.users) {
        ids.add(user.id);
      }
      cursor = page.nextCursor;
    } while (cursor != 0);
    return ids;
  }

  @Test
  public void pagesEndAtCursorZero() {
    List<String> paged = followers(1002);
    UserListResponse all = api.getFollowers(1002, 0, 100).blockingFirst().getData();
    assertEquals(0, all.nextCursor);
    assertEquals(all.users.size(), paged.size());
    for (int i = 0; i < paged.size(); i++) {
      assertEquals(all.users.get(i).id, paged.get(i));
    }
    // The topic pages count with text cursors: "-1" starts, "0" ends.
    int feeds = 0;
    String cursor = "-1";
    do {
      TopicResponse page = api.getTopicVideos(1, cursor, 1).blockingFirst().getData();
      feeds += page.statuses.size();
      cursor = page.nextCursor;
    } while (!"0".equals(cursor));
    assertEquals(api.getTopicDetail(1, 18).blockingFirst().getData().statuses.size(), feeds);
  }

  @Test
  public void changesShowInTheirLists() {
    signIn("1004");
    // A follow shows in the follower list, and goes with the unfollow.
    assertTrue(api.createFriendship(1003).blockingFirst().isSuccess());
    assertTrue(followers(1003).contains("1004"));
    assertTrue(api.destroyFriendship(1003).blockingFirst().isSuccess());
    assertFalse(followers(1003).contains("1004"));
    // A refused call carries its error code; isSuccess tells the two apart.
    ApiResponse self = api.createFriendship(1004).blockingFirst();
    assertFalse(self.isSuccess());
    assertEquals(1002, self.code);

    // A comment shows in the comment list of its status.
    String text = "评论 " + System.nanoTime();
    assertTrue(api.createComment(4001, null, text).blockingFirst().isSuccess());
    Comment first = api.getCommentList(4001, 0, 20).blockingFirst().getData().comments.get(0);
    assertEquals(text, first.text);
    assertEquals("1004", first.user.id);
    Feed feed = api.getStatus(4001).blockingFirst().getData();
    assertEquals(text, feed.comments.get(0).text);

    // A block shows in the block list, and goes with the unblock.
    assertTrue(api.createBlock("1005").blockingFirst().isSuccess());
    List<Black> blocked = api.getBlockList(-1, 20).blockingFirst().getData().users;
    assertEquals("1005", blocked.get(0).user.id);
    assertTrue(api.destroyBlock("1005").blockingFirst().isSuccess());
    for (Black black : api.getBlockList(-1, 20).blockingFirst().getData().users) {
      assertFalse("1005".equals(black.user.id));
    }
  }
}
