/*
 * Keeps the latest GPS and network fixes for the app through one shared singleton.
 * setEnabled(true) registers two listeners with the system LocationManager, and setEnabled(false)
 * removes them. Each listener stores the last non-zero location it received, and a flag records
 * whether that location is still a live fix; status changes and provider shutdown clear the flag.
 * getBestLocation asks the GPS listener first and then the network listener. GPS fix changes and
 * the loss of updates are reported to the optional callback.
 */
package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.LogUtils;

public class LocationTracker {
    /**
     * Created eagerly, so every caller shares one pair of listeners and one enabled flag.
     */
    private static final LocationTracker instance = new LocationTracker();

    private LocationCallback callback;
    /**
     * Besides switching updates on and off, this flag gates the GPS-state callbacks sent from
     * inside the listeners.
     */
    private boolean enabled;

    public static LocationTracker getInstance() {
        return instance;
    }

    public interface LocationCallback {
        void onLocationLost();

        void onGpsStateChanged(boolean fixed);
    }

    /**
     * 保存最新的位置信息
     */
    private ProviderListener[] providers = {
            new ProviderListener(LocationManager.GPS_PROVIDER),
            new ProviderListener(LocationManager.NETWORK_PROVIDER)
    };

    /**
     * 获取最合适的GPS位置
     */
    public Location getBestLocation() {
        // Array order sets the priority: index 0 is GPS, so a live GPS fix always wins over a
        // network fix.
        for (ProviderListener provider : providers) {
            Location location = provider.getLocation();
            if (location != null) {
                return location;
            }
        }
        LogUtils.info("LocationManager", "No location received yet.");
        return null;
    }

    private class ProviderListener implements LocationListener {
        /**
         * Starts as an empty Location and is filled in place with set, so getLocation hands out
         * this same object each time and a caller holding it sees later fixes overwrite it.
         */
        Location lastLocation;
        String provider;
        boolean hasFix = false;

        public ProviderListener(String provider) {
            this.provider = provider;
            lastLocation = new Location(this.provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix at exactly 0,0 is dropped as invalid; only both coordinates being zero rejects
            // it, so latitude 0 with longitude 12 is kept.
            if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                //有gps信号,通知回调
                if (callback != null && enabled && LocationManager.GPS_PROVIDER.equals(provider)) {
                    callback.onGpsStateChanged(true);
                }
                if (!hasFix) {
                    LogUtils.info("LocationManager", "Got first location:" + location.getLatitude() + "x" + location.getLongitude());
                }
                lastLocation.set(location);
                hasFix = true;
            }
        }

        @Override
        public void onStatusChanged(String providerName, int status, Bundle bundle) {
            // Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear the fix. AVAILABLE leaves
            // hasFix unchanged until a new location arrives. The callback checks the reported
            // provider name, not this listener's own provider.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasFix = false;

                    // A non-GPS provider going out of service still clears this listener's fix but
                    // sends no callback.
                    if (callback != null && enabled && LocationManager.GPS_PROVIDER.equals(providerName)) {
                        callback.onGpsStateChanged(false);
                    }
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String providerName) {
        }

        @Override
        public void onProviderDisabled(String providerName) {
            // Clears the fix silently; unlike a status change, no callback is sent.
            hasFix = false;
        }

        public Location getLocation() {
            // Returns null until the first accepted fix, and again after a status change or
            // disabled provider clears it.
            return hasFix ? lastLocation : null;
        }
    }


    private LocationManager locationManager;

    public void setEnabled(boolean enabled) {
        // Setting the same value twice is a no-op, which keeps the listeners from being registered
        // twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                startUpdates();
            } else {
                stopUpdates();
            }
        }
    }

    private void startUpdates() {
        if (locationManager == null) {
            // Fetched lazily from the application context on the first start and reused after
            // that.
            locationManager = (LocationManager) BaseApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            // 是否支持 NETWORK
            try {
                // The network listener is providers[1], with a 1000 ms minimum interval and a 0 m
                // minimum distance. Its exceptions are caught on their own so that the GPS request
                // below is still tried.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                        0, providers[1]);
            } catch (java.lang.SecurityException ex) {
                LogUtils.warn("LocationManager", "fail to request location update, ignore:" + ex.getMessage());
            } catch (IllegalArgumentException ex) {
                LogUtils.info("LocationManager", "provider does not exist " + ex.getMessage());
            }
            try {
                // 是否支持 GPS
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000,
                        0, providers[0]);
                // Runs only if the GPS registration did not throw, and tells the callback that
                // there is no GPS fix yet.
                if (callback != null) {
                    callback.onGpsStateChanged(false);
                }
            } catch (java.lang.SecurityException ex) {
                LogUtils.warn("LocationManager", "fail to request location update, ignore:" + ex.getMessage());
            } catch (IllegalArgumentException ex) {
                LogUtils.info("LocationManager", "provider does not exist " + ex.getMessage());
            }
            LogUtils.info("LocationManager", "startReceivingLocationUpdates");
        }
    }

    private void stopUpdates() {
        if (locationManager != null) {
            for (ProviderListener provider : providers) {
                try {
                    // Each removal is guarded on its own, so one failure does not leave the other
                    // listener registered.
                    locationManager.removeUpdates(provider);
                } catch (Exception ex) {
                    LogUtils.warn("LocationManager", "fail to remove location listners, ignore:" + ex.getMessage());
                }
            }
            LogUtils.info("LocationManager", "stopReceivingLocationUpdates");
        }
        // onLocationLost fires on every disable, even when no LocationManager was ever obtained.
        if (callback != null) {
            callback.onLocationLost();
        }
    }
}
