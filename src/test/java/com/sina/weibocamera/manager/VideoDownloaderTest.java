/*
 * Checks VideoDownloader against the stub server. A finished download sits at the hashed key plus
 * .mp4 in the directory FileUtils.getDirPath(7) gives, with the stub file's bytes and no temp file
 * left. A cancelled key leaves no cache and can still be downloaded later.
 */
package com.sina.weibocamera.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.common.network.task.DownloadSource;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.HashUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

  @Test
  public void downloadsAVideoToItsCacheFileAndCancels() throws Exception {
    String url = HostConfig.getBaseUrl() + "media/video1.mp4";
    VideoDownloader downloader = VideoDownloader.instance;
    downloader.startDownload(url, "seaside");
    File video = new File(FileUtils.getDirPath(7) + HashUtil.hash("seaside") + ".mp4");
    AppHarness.waitFor("the video", video::isFile);
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/video1.mp4")), Files.readAllBytes(video.toPath()));
    // A task made for the same url and key gives the temp path, which must be gone once the
    // download is done.
    assertFalse(new File(downloader.createTask(url, "seaside").getTmpPath()).exists());

    // A cancelled download leaves no video; the name can be downloaded again afterwards.
    DownloadSource cancelled = downloader.createTask(url, "cancelled");
    downloader.startDownload(url, "cancelled");
    downloader.cancelDownload(url, "cancelled");
    // A fixed sleep is not used. The cancelled download has had time to finish while the later one
    // runs, so its missing cache shows the cancel took effect.
    downloader.startDownload(url, "after");
    AppHarness.waitFor("the next video", downloader.createTask(url, "after")::haveCache);
    assertFalse(cancelled.haveCache());
    // Starting the cancelled key again must succeed, so the cancel left nothing behind that blocks
    // it.
    downloader.startDownload(url, "cancelled");
    AppHarness.waitFor("the video again", cancelled::haveCache);
  }
}
