/*
 * Switches the device between mobile data, Wi-Fi and no connection, and checks that the resource
 * and filter download managers pause on mobile data, run on Wi-Fi and stop without a connection.
 * It also checks that a download queued while they are paused completes once Wi-Fi returns.
 */
package com.sina.weibocamera.camerakit.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.common.network.task.DownloadSource;
import com.sina.weibocamera.manager.VideoDownloader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest {

  @Test
  public void downloadsFollowTheConnection() {
    ResourceDownloadManager downloads = ResourceDownloadManager.getInstance();
    FilterResourceManager filters = FilterResourceManager.getInstance();
    // On mobile data the downloads pause, and what is queued waits.
    connect(ConnectivityManager.TYPE_MOBILE);
    assertFalse(downloads.isRunning() || filters.isRunning());
    DownloadSource video = VideoDownloader.instance.createTask(HostConfig.getBaseUrl() + "media/video2.mp4", "queued");
    // An array so the callback lambda can set it.
    boolean[] done = {false};
    downloads.add(video, source -> done[0] = true);
    AppHarness.settle(200);
    // No temporary file after settling shows that the queued task never started.
    assertFalse(new File(video.getTmpPath()).exists());

    // On Wi-Fi they run.
    connect(ConnectivityManager.TYPE_WIFI);
    assertTrue(downloads.isRunning() && filters.isRunning());
    AppHarness.waitFor("the queued download", () -> done[0]);
    assertTrue(video.haveCache());

    // Without a connection they stop; mobile data then keeps them stopped.
    connect(-1);
    assertFalse(downloads.isRunning() || filters.isRunning());
    connect(ConnectivityManager.TYPE_MOBILE);
    assertFalse(downloads.isRunning() || filters.isRunning());
  }

  /**
   * Changes the connection type, broadcasts the change as the system would, and idles the main
   * looper so the managers' receivers run before the next assertion.
   */
  private static void connect(int type) {
    AppHarness.network(type);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
