/*
 * Drives the LocationTracker singleton through Robolectric's location manager shadow. The test
 * switches providers on and off and simulates fixes, idling the main looper after each step so the
 * tracker has handled it before getBestLocation is read. It checks that a GPS fix beats a network
 * fix, that a 0,0 reading is ignored, and how the result falls back as providers go away. It also
 * checks that a disabled tracker records nothing.
 */
package com.sina.weibocamera.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

  @Test
  public void reportsTheBestLocation() {
    ShadowLocationManager device =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    LocationTracker tracker = LocationTracker.getInstance();
    // Enabled before any fix is sent, because the last part of the test shows that a disabled
    // tracker ignores fixes.
    tracker.setEnabled(true);

    fix(device, LocationManager.NETWORK_PROVIDER, 39.90, 116.40);
    assertEquals(39.90, tracker.getBestLocation().getLatitude(), 1e-9);
    // A GPS fix is better than the network's; a reading at 0,0 is no fix.
    fix(device, LocationManager.GPS_PROVIDER, 39.91, 116.41);
    // Sent after a real GPS fix, so the assertions that follow show it did not replace that fix.
    fix(device, LocationManager.GPS_PROVIDER, 0, 0);
    assertEquals(LocationManager.GPS_PROVIDER, tracker.getBestLocation().getProvider());
    assertEquals(39.91, tracker.getBestLocation().getLatitude(), 1e-9);
    // Without GPS the network's fix is the best; without either there is none.
    device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    // Turning a provider off reaches the tracker only once queued work runs on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(LocationManager.NETWORK_PROVIDER, tracker.getBestLocation().getProvider());
    device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(tracker.getBestLocation());

    // Disabled, the tracker hears nothing more.
    tracker.setEnabled(false);
    // Even with a provider back on and a new fix sent, the disabled tracker still reports null.
    device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    fix(device, LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
    assertNull(tracker.getBestLocation());
  }

  private static void fix(ShadowLocationManager device, String provider, double latitude, double longitude) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Stamps each fix with the current time.
    location.setTime(System.currentTimeMillis());
    device.simulateLocation(location);
    // Runs the delivery before returning, so callers can assert right away.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
