/*
 * Checks the cut that the music play screen asks for, with the native AudioCutter replaced by
 * RecordingCutter. The shadow stores the start and length it is given in static fields and copies
 * the whole source file to the destination, so the screen gets a real output file. The test sets
 * the cut bar, taps cut and reads those fields.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.weibo.av.tools.AudioCutter;
import com.weibo.balloonfish.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayActivityTest.RecordingCutter.class, instrumentedPackages = "com.weibo.av.tools")
public class MusicPlayActivityTest {

  /** Records the cut the play screen asks for; the cut file is the whole song. */
  @Implements(AudioCutter.class)
  public static class RecordingCutter {
    /**
     * Static fields, shared by every cut in the run and overwritten by each call; the assertions
     * read whatever the last cut wrote.
     */
    static float start;
    static float length;

    @Implementation
    protected int cut(String src, String dst, float startSec, float lengthSec) throws IOException {
      start = startSec;
      length = lengthSec;
      // REPLACE_EXISTING lets a repeated cut overwrite an earlier output instead of failing.
      Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
      // Returns 0 for every cut.
      return 0;
    }
  }

  /** The first song of the server's first tag, as its list hands it on. */
  static Music song() {
    // Built by hand with only id, name and a single artist. MusicTabActivityTest also uses
    // getFinalPath() of this song to register its audio track.
    Music song = new Music();
    song.id = "m1";
    song.name = "夏日晴天";
    song.artist = new ArrayList<>(Collections.singletonList("橙子乐队"));
    return song;
  }

  /** The cut starts where the cut bar stands and lasts to the end of the song (3 s here). */
  @Test
  public void cutsFromTheCutBarToTheEnd() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayActivity.class)
        .putExtra("music", song()).putExtra("key_is_from_camera", false);
    Activity play = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
    // The total time reads "00:03" once the 3 s song is loaded, and only then does the cut bar
    // have a length to map onto.
    AppHarness.waitFor("the song", () -> "00:03".equals(((TextView) play.findViewById(R.id.total_time)).getText().toString()));
    ((SeekBar) play.findViewById(R.id.cut_seek_bar)).setProgress(200);
    play.findViewById(R.id.cut_music).performClick();
    // The screen finishes once the cut is done, so this wait also ensures RecordingCutter has been
    // called.
    AppHarness.waitFor("the cut", play::isFinishing);
    assertEquals(0.6f, RecordingCutter.start, 0.001f);
    assertEquals(2.4f, RecordingCutter.length, 0.001f);
  }
}
