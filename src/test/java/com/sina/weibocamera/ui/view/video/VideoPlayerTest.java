/*
 * Checks that a VideoPlayer asked to play twice while its media is still preparing ends up
 * started. The create listener is set before the player is built because it applies only to media
 * players created after it.
 */
package com.sina.weibocamera.ui.view.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sina.weibocamera.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

/** The feed's player, on a media player that fails a call made in the wrong state as a device's does. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

  @Test
  public void aSecondPlayWhilePreparingStillStarts() {
    ShadowMediaPlayer.setCreateListener((media, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
    VideoPlayer player = new VideoPlayer(Robolectric.buildActivity(Activity.class).setup().get(), true);
    player.setDataSource("http://localhost/media/v.mp4", "v");
    player.play();
    player.play();
    // Waiting for the state to leave PREPARING and then asserting STARTED tells a real start apart
    // from any other state the player could fall into.
    AppHarness.waitFor("the start", () -> player.getState() != PlayerState.PREPARING);
    assertEquals(PlayerState.STARTED, player.getState());
  }
}
