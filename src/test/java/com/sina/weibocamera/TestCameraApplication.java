package com.sina.weibocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import butterknife.internal.DebouncingOnClickListener;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.facebook.soloader.SoLoader;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.ui.view.video.PlayPolicy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * The host's part of the app under Robolectric, which uses this class in place of
 * CameraApplication: what a device and its installer do and the JVM can't. It starts the stub
 * server, registers the route tables that ARouter finds in the APK's dex on a device, lets Fresco
 * load without native libraries, grants the permissions a user would grant, gives the device
 * its media codecs and players, and starts each app as a new process would: signed out, with its
 * click gate open and no mobile-data answer.
 */
public class TestCameraApplication extends CameraApplication {

  @Override
  public void onCreate() {
    prepareHost(this);
    super.onCreate();
    // A device starts the app in a new process, whose session is read from storage (empty here)
    // and which has not yet been asked about mobile data; the JVM keeps the last test's answers.
    UserSession.saveLogin(null, null);
    PlayPolicy.current = PlayPolicy.DEFAULT;
  }

  /** What a device gives the app before it starts; TestCameraKitApplication uses it too. */
  public static void prepareHost(Application app) {
    try {
      StubServer.start(Integer.parseInt(app.getString(com.weibo.balloonfish.R.string.net_server_port)));
      Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
      register.setAccessible(true);
      for (String module : new String[] {"arouterapi", "app"}) {
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$" + module);
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$" + module);
      }
      PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
      shadowOf(app).grantPermissions(info.requestedPermissions);
      // ButterKnife turns clicks off until the next loop after each click: a test that ends
      // right after a click must not leave them off for the next test.
      Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
      clicks.setAccessible(true);
      clicks.setBoolean(null, true);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    SoLoader.setInTestMode();
    ShadowMediaCodecList.addCodec(encoder("OMX.vendor.avc.encoder",
        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720),
        CodecCapabilities.COLOR_FormatYUV420SemiPlanar));
    ShadowMediaCodecList.addCodec(encoder("OMX.vendor.aac.encoder",
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)));
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
    // Endless animations (spinners, loops) would keep the main looper from ever going idle.
    ShadowChoreographer.setPaused(true);
  }

  private static android.media.MediaCodecInfo encoder(String name, MediaFormat format, int... colors) {
    return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format).setIsEncoder(true).setColorFormats(colors).build())
        .build();
  }
}
