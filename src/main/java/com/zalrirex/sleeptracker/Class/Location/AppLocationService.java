package com.zalrirex.sleeptracker.Class.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class AppLocationService implements LocationListener {

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
    /**
     * In metres. An update is delivered only once both this distance and the time above have
     * passed.
     */
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    protected LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known location of an enabled provider, which is asked for updates; null when the
     * provider is off or knows no location.
     */
    @SuppressWarnings("MissingPermission")
    public Location getLocation(String provider, Context context) {
        if (locationManager.isProviderEnabled(provider)) {
            // Updates are asked for only while the provider is enabled. The returned value is
            // still the cached last fix, not one from this request.
            locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
