package com.nornera.android.location.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

/**
 * Abstraction over the platform location service, so callers request fixes and providers without
 * holding a LocationManager.
 */
public interface LocationSource
{
    boolean isAvailable();

    boolean isGpsOrNetworkEnabled();

    void requestUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper);

    boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper);

    /**
     * The fix is delivered by sending the intent, with the location under
     * LocationManager.KEY_LOCATION_CHANGED.
     */
    boolean requestSingleUpdate(String provider, PendingIntent intent);

    void removeUpdates(LocationListener listener);

    Location getLastKnownLocation(String provider);

    boolean isProviderEnabled(String provider);

    /**
     * @return true when the app holds a location permission.
     */
    boolean isLocationPermissionGranted();

}
