/*
 * Reports Wi-Fi and location-provider state and remembers the last values reported. Each getter
 * reads the live state, stores it as JSON in a preferences store and stamps it with
 * SystemClock.elapsedRealtime(). hasStateChanged compares a fresh read with those stored
 * snapshots, and isStale measures the age of the stamps, so both refer to the most recent getter
 * calls. A Wi-Fi serialization or parse failure, or a location serialization failure, clears the
 * whole store, timestamps included.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.TimeUtils;

public class SensorsStateStore implements SensorsStateSource
{
    private static final String TAG = LogTags.forClass(SensorsStateStore.class);

    public SensorsStateStore(Context context)
    {
        // Sets the app context that every getPreferences call relies on.
        AppContextHolder.initialize(context);
    }

    @Override
    @NonNull
    public WifiStatus getWifiState()
    {
        // Reading is also a write: the snapshot and stamp stored here are what hasStateChanged and
        // isStale compare against later.
        WifiStatus wifiState = readWifiState();
        storeWifiState(wifiState);
        setWifiTimestamp(SystemClock.elapsedRealtime());
        return wifiState;
    }

    @Override
    @NonNull
    public LocationState getLocationState()
    {
        LocationState locationState = readLocationState();
        storeLocationState(locationState);
        setLocationTimestamp(SystemClock.elapsedRealtime());
        return locationState;
    }

    private WifiStatus readWifiState()
    {

        ConnectivityProvider provider =
                ComponentAccessor.getConnectivityProvider();
        boolean backgroundScanEnabled = provider.isScanAlwaysAvailable();
        // -1 marks that no WifiManager is available; otherwise the value is 1 for Wi-Fi on and 0
        // for off. The background-scan flag is read in every case.
        int enabled = -1;

        if (provider.isWifiManagerAvailable())
        {
            enabled = provider.isWifiEnabled() ? 1:0;
        }

        return new WifiStatus(enabled, backgroundScanEnabled);
    }

    private LocationState readLocationState()
    {

        LocationSource source = ComponentAccessor.getLocationSource();
        // Each provider is checked separately, giving one flag for GPS and one for network.
        boolean gpsEnabled = source.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = source.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return new LocationState(gpsEnabled, networkEnabled);
    }

    @Override
    public boolean isStale(long maxAge)
    {
        // elapsedRealtime restarts at boot, so a stamp saved before a reboot can be larger than
        // now. Both TimeUtils checks are applied to each stamp, and any one of the four makes the
        // result true. A store without stamps reads them as 0.
        long now = SystemClock.elapsedRealtime();
        long wifiTimestamp = getWifiTimestamp();
        long locationTimestamp = getLocationTimestamp();
        return TimeUtils.isOutOfOrder(wifiTimestamp, now) || TimeUtils
                .hasElapsed(wifiTimestamp, now, maxAge) || TimeUtils
                .isOutOfOrder(locationTimestamp, now) ||
                TimeUtils.hasElapsed(locationTimestamp, now, maxAge);
    }

    @Override
    public boolean hasStateChanged()
    {
        // With no stored snapshot the stored value is null, and by the equals contract a fresh
        // state never equals null, so a change is reported.
        return !readWifiState().equals(getStoredWifiState()) ||
                !readLocationState().equals(getStoredLocationState());
    }

    @VisibleForTesting
    long getWifiTimestamp()
    {
        return getPreferences().get(
                "com.nornera.android.location.WifiStateInfoTimestamp", 0L);
    }

    @VisibleForTesting
    void setWifiTimestamp(long timestamp)
    {
        getPreferences().put(
                "com.nornera.android.location.WifiStateInfoTimestamp", timestamp)
                .commit();
    }

    @VisibleForTesting
    long getLocationTimestamp()
    {
        return getPreferences().get(
                "com.nornera.android.location.LocationStateInfoTimestamp", 0L);
    }

    @VisibleForTesting
    void setLocationTimestamp(long timestamp)
    {
        getPreferences().put(
                "com.nornera.android.location.LocationStateInfoTimestamp", timestamp)
                .commit();
    }

    @VisibleForTesting
    WifiStatus getStoredWifiState()
    {
        String wifiStateJson = getPreferences().get(
                "com.nornera.android.location.WifiStateInfo", (String)
                        null);
        WifiStatus wifiStatus = null;
        if (wifiStateJson != null)
        {
            try
            {
                wifiStatus = WifiSettings.fromJson(new JSONObject(wifiStateJson));
            }
            catch (JSONException | SerializationException e)
            {
                // A stored Wi-Fi value that fails to parse clears every entry, timestamps
                // included, and null is returned.
                clearPreferences();
            }
        }

        return wifiStatus;
    }

    private void storeWifiState(WifiStatus wifiStatus)
    {
        try
        {
            String json = WifiSettings.toJson(wifiStatus).toString();
            getPreferences().put("com.nornera.android.location.WifiStateInfo", json)
                    .commit();
        }
        catch (SerializationException e)
        {
            clearPreferences();
        }
    }

    @VisibleForTesting
    LocationState getStoredLocationState()
    {
        String locationStateJson = getPreferences().get(
                "com.nornera.android.location.LocationStateInfo", (String)
                        null);
        // Unlike the Wi-Fi path, a parse failure here leaves the store untouched and simply
        // returns null.
        LocationState locationState = null;
        if (locationStateJson != null)
        {
            try
            {
                locationState = LocationStateSerializer.fromJson(new JSONObject(
                        locationStateJson));
            }
            catch (JSONException | SerializationException e)
            {
            }
        }

        return locationState;
    }

    private void storeLocationState(LocationState locationState)
    {
        try
        {
            String json = LocationStateSerializer.toJson(locationState).toString();
            getPreferences().put("com.nornera.android.location.LocationStateInfo", json)
                    .commit();
        }
        catch (SerializationException e)
        {
            clearPreferences();
        }
    }

    @VisibleForTesting
    PreferencesHelper.Storage getPreferences()
    {
        // Every call looks up the same named store through the app context; nothing is cached in
        // the instance.
        return PreferencesHelper.getInstance(AppContextHolder.getContext()).getStorage(
                "com.nornera.android.location.SensorsState");
    }

    private void clearPreferences()
    {
        getPreferences().clear();
    }

}
