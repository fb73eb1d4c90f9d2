package com.sina.weibocamera.common.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.manager.api.CameraApiService;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.entity.story.Story;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** How a reply reaches the app: payload unwrapped to onSuccess, every failure to onError. */
@RunWith(RobolectricTestRunner.class)
public class HttpResultSubscriberTest {

  /** What a subscriber heard: the payload, or the error and whether the base hook handled it. */
  private static class Probe<T> extends HttpResultSubscriber<T> {
    T data;
    ApiException error;
    Boolean handled;

    Probe(Object host) {
      super(host);
    }

    @Override
    protected void onSuccess(T value) {
      data = value;
    }

    @Override
    protected boolean onError(ApiException e) {
      error = e;
      handled = super.onError(e);
      return handled;
    }

    Probe<T> await(Flowable<? extends DataResponse<T>> call) {
      call.compose(RxSchedulers.applySchedulers()).subscribe(this);
      AppHarness.waitFor("an answer", () -> data != null || error != null);
      return this;
    }
  }

  @Test
  public void payloadsAreUnwrapped() {
    CameraApiService api = ApiHolder.getService();
    Feed feed = new Probe<Feed>(null).await(api.getStatus(4001)).data;
    assertEquals("4001", feed.status.mid);
    assertEquals("1002", feed.status.user.id);
    // story/detail answers under "result" (ResultResponse), not "data".
    Story story = new Probe<Story>(null).await(api.getStoryDetail("7001", 0)).data;
    assertEquals("7001", story.storyId);
    assertEquals("1002", story.owner.id);
  }

  @Test
  public void errorsAreRouted() {
    // A server error code: the caller shows its own message (not handled), the user stays in.
    AppHarness.signIn("1002", "seed_session_1002");
    Probe<Feed> missing = new Probe<Feed>(null).await(ApiHolder.getService().getStatus(1));
    assertEquals(1004, missing.error.errorCode);
    assertFalse(missing.handled);
    assertTrue(UserSession.isLoggedIn());

    // No server at all: a network error, left to the caller.
    CameraApiService nowhere = HostConfig.newBuilder().baseUrl("http://localhost:1/").build()
        .create(CameraApiService.class);
    Probe<Feed> offline = new Probe<Feed>(null).await(nowhere.getStatus(4001));
    assertEquals(ApiErrorCode.NETWORK_ERROR, offline.error.errorCode);
    assertFalse(offline.handled);

    // A session the server no longer knows: handled here by signing the user out.
    AppHarness.signIn("1001", "expired_session");
    Probe<NoticeNumbers> expired = new Probe<NoticeNumbers>(null).await(ApiHolder.getService().getNoticeNumbers());
    assertEquals(ApiErrorCode.SESSION_EXPIRED, expired.error.errorCode);
    assertTrue(expired.handled);
    assertFalse(UserSession.isLoggedIn());
  }

  @Test
  public void nothingReachesAClosedScreen() {
    ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
    PublishProcessor<Object> closed = PublishProcessor.create();
    Probe<Feed> probe = new Probe<>(screen.get());
    ApiHolder.getService().getStatus(4001).delaySubscription(closed)
        .compose(RxSchedulers.applySchedulers()).subscribe(probe);
    screen.pause().stop().destroy();
    closed.onNext(true);
    AppHarness.waitFor("the answer to be dropped", probe::isDisposed);
    assertNull(probe.data);
    assertNull(probe.error);
  }
}
