package com.sina.weibocamera.common.network.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.network.request.HostConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads of the server's media files, as the splash ad, music and resource packages use them. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final String url = HostConfig.getBaseUrl() + "media/video1.mp4";

  /** A source kept like the app's: a temp file renamed to the cached file when complete. */
  private class Source implements DownloadSource {
    final File tmp = new File(context.getCacheDir(), "video.tmp");
    final File cache = new File(context.getCacheDir(), "video.mp4");

    @Override
    public String getDownloadUrl() {
      return url;
    }

    @Override
    public String getTmpPath() {
      return tmp.getPath();
    }

    @Override
    public boolean saveTmp2Cache() {
      return tmp.renameTo(cache);
    }

    @Override
    public boolean haveCache() {
      return cache.exists();
    }
  }

  private static byte[] original() throws IOException {
    return Files.readAllBytes(new File("stubs/media/video1.mp4").toPath());
  }

  /** Runs a task and returns the progress it reported; the file is complete afterwards. */
  private List<Integer> run(DownloadTask task) {
    List<Integer> progress = new ArrayList<>();
    boolean[] ended = {false};
    task.setWorkerListener(worker -> progress.add(worker.getProgress()));
    task.setTaskInfoListener(info -> ended[0] = true);
    task.execute(new TaskParams[0]);
    AppHarness.waitFor("the download", () -> ended[0]);
    assertTrue(task.isSuccess());
    assertEquals(100, task.getProgress());
    return progress;
  }

  @Test
  public void downloadsWithProgressAndResumes() throws IOException {
    File file = new File(context.getCacheDir(), "dl/video.mp4");
    List<Integer> progress = run(new DownloadTask(context, url, file.getPath()));
    assertArrayEquals(original(), Files.readAllBytes(file.toPath()));
    assertEquals(100, (int) progress.get(progress.size() - 1));

    // A partial file is continued with the missing bytes only (marked here so they show).
    byte[] expected = original();
    Arrays.fill(expected, 0, 6537, (byte) 0);
    Files.write(file.toPath(), Arrays.copyOf(expected, 6537));
    DownloadTask resumed = new DownloadTask(context, url, file.getPath());
    resumed.setResumable(true);
    run(resumed);
    assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void reportsTheEndStateAndCancels() throws IOException {
    FileDownloader downloader = new FileDownloader(context);
    downloader.setSilent(true);
    Source source = new Source();
    List<Integer> states = new ArrayList<>();
    downloader.download(source, (u, state) -> states.add(state));
    downloader.cancel(source);
    assertEquals(Arrays.asList(FileDownloader.STATE_CANCELED), states);

    // The canceled download is over: the same source downloads again to its cached file.
    downloader.download(source, (u, state) -> states.add(state));
    AppHarness.waitFor("the download", () -> states.size() == 2);
    assertEquals(Arrays.asList(FileDownloader.STATE_CANCELED, FileDownloader.STATE_DONE), states);
    assertArrayEquals(original(), Files.readAllBytes(source.cache.toPath()));

    // A cached source is done at once; a URL the server lacks fails.
    downloader.download(source, (u, state) -> states.add(state));
    assertEquals(FileDownloader.STATE_DONE, (int) states.get(2));
    Source missing = new Source() {
      @Override
      public String getDownloadUrl() {
        return url + ".gone";
      }

      @Override
      public boolean haveCache() {
        return false;
      }
    };
    downloader.download(missing, (u, state) -> states.add(state));
    AppHarness.waitFor("the failure", () -> states.size() == 4);
    assertEquals(FileDownloader.STATE_FAILED, (int) states.get(3));
  }
}
