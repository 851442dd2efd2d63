/* Stand-in for the AMap location SDK (the real one needs the vendor's service and a device): reports
 * the fixes of Android's own location service (GPS, network or passive provider) to the listener. */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private static String apiKey;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener androidListener = this::report;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) throw new Exception("context is null");
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    /**
     * Only the interval is read from these options in this stub, while AMap's client also applies
     * the mode and its other settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, androidListener, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) report(last);
            }
        } catch (SecurityException e) {
            if (listener != null) listener.onLocationChanged(new AMapLocation(12, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(androidListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(Location location) {
        if (listener != null) listener.onLocationChanged(new AMapLocation(location));
    }
}
