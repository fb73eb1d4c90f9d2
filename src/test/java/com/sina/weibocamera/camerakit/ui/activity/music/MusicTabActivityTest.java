/*
 * Follows music from the edit screen's music button through the tag tabs and the play screen, then
 * back to the edit screen, where it plays beside the video until cancelled. Players created by the
 * media stack are collected in the harness list, and the test finds the song's player by its index
 * at creation time. The edit activity's controller is paused while the tabs are open and resumed
 * afterwards, so the edit screen goes through resume before the music name is checked.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaFormat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.EditHarness;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.utils.FileUtils;
import com.weibo.balloonfish.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTabActivityTest {

  /**
   * J28: the edit screen's music button opens the server's tags as tabs, each with its songs; a
   * song plays (and pauses) and is cut; back on the edit screen it plays with the video and its
   * name shows, until "cancel music" clears it.
   */
  @Test
  public void picksCutsAndCancelsMusicForTheVideo() throws Exception {
    List<ShadowMediaPlayer> players = EditHarness.players();
    ActivityController<VideoEditActivity> controller = EditHarness.edit(EditHarness.recording("music.mp4", 3000));
    VideoEditActivity edit = controller.get();
    edit.findViewById(R.id.music_btn).performClick();
    // Paused here and resumed after the cut, so the edit screen sees a real pause and resume
    // around the music screens.
    controller.pause();
    Activity tabs = AppHarness.follow(edit);
    AppHarness.waitFor("the first tag's songs", () -> AppHarness.texts(tabs).contains("夏日晴天"));
    // Tab titles appear in this order, each followed by a line break.
    assertTrue(AppHarness.texts(tabs).contains("热门\n轻音乐\n"));
    ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
    AppHarness.waitFor("the second tag's songs", () -> AppHarness.texts(tabs).contains("安静的夜"));

    // Player count before the tap; the player the play screen creates for the song is the one at
    // this index.
    int created = players.size();
    AppHarness.row(tabs.findViewById(R.id.recycler_view), "夏日晴天").performClick();
    Activity play = AppHarness.follow(tabs);
    ShadowMediaPlayer song = players.get(created);
    // Registers an audio track for the song's local file with the media stack, so that the file
    // can be read as 44100 Hz stereo audio.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(MusicPlayActivityTest.song().getFinalPath()),
        MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), new byte[4096]);
    AppHarness.waitFor("the song to play", () -> playing(song));
    assertEquals(View.VISIBLE, play.findViewById(R.id.lyric_view).getVisibility());
    // The singer line ends in a space after the artist's name.
    assertTrue(AppHarness.texts(play).contains("夏日晴天\n橙子乐队 \n"));
    play.findViewById(R.id.play_view).performClick();
    assertEquals(ShadowMediaPlayer.State.PAUSED, song.getState());
    play.findViewById(R.id.play_view).performClick();
    assertTrue(playing(song));

    play.findViewById(R.id.cut_music).performClick();
    AppHarness.waitFor("the cut", play::isFinishing);
    // A cut closes both the play screen and the tab screen, returning straight to the edit screen.
    assertTrue(tabs.isFinishing());
    controller.resume();
    assertEquals("夏日晴天", ((TextView) edit.findViewById(R.id.music_name)).getText().toString());
    // Looks for the cut .m4a in the directory getDirPath(4) returns; cut[0] assumes at least one
    // is there.
    File[] cut = new File(FileUtils.getDirPath(4)).listFiles((dir, name) -> name.endsWith(".m4a"));
    DataSource music = DataSource.toDataSource(cut[0].getPath());
    AppHarness.waitFor("the music with the video", () -> players.stream()
        .anyMatch(p -> music.equals(p.getDataSource()) && playing(p) && p.getLeftVolume() == 0.4f));

    edit.findViewById(R.id.music_btn).performClick();
    // Choosing the cancel entry resets the label to its default and stops the music player.
    AppHarness.choose("取消音乐");
    assertEquals("音乐", ((TextView) edit.findViewById(R.id.music_name)).getText().toString());
    assertTrue(players.stream().noneMatch(p -> music.equals(p.getDataSource()) && playing(p)));
  }

  /**
   * Counts only STARTED as playing; PAUSED, PREPARED and the other states do not.
   */
  private static boolean playing(ShadowMediaPlayer player) {
    return player.getState() == ShadowMediaPlayer.State.STARTED;
  }
}
