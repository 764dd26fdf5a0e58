/*
 * Built through LocationManagerSourceBuilder, which must be given both a context and a
 * LocationSettings before build. The constructor calls getSystemService on the context, and the
 * switch checks read the settings on every gated call. The LocationManager is fetched once. When
 * the system returns none, isAvailable is false, and every method except
 * isLocationPermissionGranted falls through to its no-op, false or null branch without reading the
 * settings.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;

import java.util.Arrays;
import java.util.List;

/**
 * LocationSource backed by the platform LocationManager. Every call but removeUpdates first passes
 * the switches in LocationSettings. A disallowed or disabled provider makes requests no-ops and
 * makes queries return false or null.
 */
public class LocationManagerSource implements LocationSource
{
    private static final String TAG = LogTags.forClass(LocationManagerSource.class);

    /**
     * Provider names that fall under the settings' GPS switch in isProviderEnabled; any other name
     * falls under the device-location switch.
     */
    private static final List<String> PROVIDERS = Arrays.asList(
            LocationManager.GPS_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.NETWORK_PROVIDER);

    private LocationManager locationManager;

    private int attempts;

    private LocationSettings config;

    public static class LocationManagerSourceBuilder
    {
        private Context context;
        private LocationSettings config;

        public LocationManagerSourceBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public LocationManagerSourceBuilder setConfig(LocationSettings config)
        {
            this.config = config;
            return this;
        }

        public LocationManagerSource build()
        {
            return new LocationManagerSource(this);
        }
    }

    private LocationManagerSource(LocationManagerSourceBuilder builder)
    {
        AppContextHolder.initialize(builder.context);
        // getSystemService can return null, and isAvailable reports that case.
        locationManager = (LocationManager) builder.context.getSystemService(Context.LOCATION_SERVICE);
        attempts = 0;
        this.config = builder.config;
    }

    @Override
    public boolean isAvailable()
    {
        return locationManager != null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestUpdates(String provider,
                               long minTime,
                               float minDistance,
                               LocationListener listener,
                               Looper looper)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean requestSingleUpdate(String provider,
                                       LocationListener listener,
                                       Looper looper)
    {
        // true means the request was handed to the platform; false means it was gated and the
        // listener receives nothing.
        if (locationManager != null && isProviderEnabled(provider))
        {
            locationManager.requestSingleUpdate(provider, listener, looper);
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean requestSingleUpdate(String provider, PendingIntent intent)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            locationManager.requestSingleUpdate(provider, intent);
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void removeUpdates(LocationListener listener)
    {
        // Not gated by the switches: a listener registered while they allowed it is removed after
        // they change.
        if (locationManager != null)
        {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(String provider)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            // A NullPointerException from the platform call becomes null, the same answer as a
            // gated call or a missing fix.
            try
            {
                return locationManager.getLastKnownLocation(provider);
            }
            catch (NullPointerException e)
            {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean isGpsOrNetworkEnabled()
    {
        // Both names are in PROVIDERS, so this reads only the GPS switch of the settings plus the
        // platform state of the two providers.
        return locationManager != null && (isProviderEnabled(LocationManager.GPS_PROVIDER)
                                           || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public boolean isProviderEnabled(String provider)
    {
        // Example: "gps" or "network" needs config.isGpsProviderEnabled, while a name such as
        // "fused" needs config.isDeviceLocationEnabled. In either case
        // LocationManager.isProviderEnabled must also return true.
        return locationManager != null && (PROVIDERS.contains(provider) ? (isFineAllowed() &&
                                                                           locationManager.isProviderEnabled(provider)) : isCoarseAllowed() &&
                                                                                                                          locationManager
                                                                                                                                  .isProviderEnabled(provider));
    }

    @Override
    public boolean isLocationPermissionGranted()
    {
        // Returns the same device-location switch that gates names outside PROVIDERS in
        // isProviderEnabled.
        return isCoarseAllowed();
    }

    private boolean isCoarseAllowed()
    {
        return config.isDeviceLocationEnabled();
    }

    private boolean isFineAllowed()
    {
        return config.isGpsProviderEnabled();
    }
}
