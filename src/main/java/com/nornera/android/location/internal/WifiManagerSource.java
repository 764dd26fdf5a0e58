/*
 * Implements ConnectivityProvider over the system WifiManager. The manager is fetched from the
 * application context only when LocationSettingsChecker reports the wifi state permission;
 * otherwise it stays null, and the calls that need it answer false or null. Reading the current
 * connection or scan results, and requesting a scan, also need the location source held by
 * ComponentAccessor to report permission. Scanning further needs the wifi-scan switch in
 * ComponentAccessor's LocationSettings, plus either wifi on or scan-always available, and starting
 * a scan also needs the change wifi state permission.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.util.List;

public class WifiManagerSource implements ConnectivityProvider
{
    private static final String TAG = LogTags.forClass(WifiManagerSource.class);

    private WifiManager wifiManager;

    private int attempts;

    public WifiManagerSource(Context context)
    {
        AppContextHolder.initialize(context);

        // Checked once here. Most methods check the permission again on each call, so a manager
        // fetched earlier is not used after the check starts failing.
        if (isWifiSupported()) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        attempts = 0;
    }

    @Override
    @SuppressLint("HardwareIds")
    @Nullable
    public WifiConnectionInfo getCurrentConnection()
    {
        if (wifiManager != null && isWifiSupported() && isLocationPermitted())
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // A WifiInfo that lacks both a BSSID and an SSID counts as no connection and yields
            // null rather than an empty snapshot.
            if (isEmptyConnection(connectionInfo))
            {
                return null;
            }
            return WifiConnectionInfo.fromWifiInfo(connectionInfo);
        }
        return null;
    }

    @Override
    public boolean isWifiManagerAvailable()
    {
        return wifiManager != null;
    }

    @Override
    public boolean isWifiEnabled()
    {
        return wifiManager != null && isWifiSupported() && wifiManager.isWifiEnabled();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isScanAlwaysAvailable()
    {
        return wifiManager != null && isWifiSupported() && Validator.isAboveOrEqualsToAndroid18()
               && wifiManager.isScanAlwaysAvailable();
    }

    @Override
    public boolean areWifiSensorsOk()
    {
        // Also true with wifi off, as long as the scan-always setting lets scans run.
        return isWifiEnabled() || isScanAlwaysAvailable();
    }

    @Override
    public List<ScanResult> getScanResults()
    {
        if (wifiManager != null && isScanningAllowed() && isLocationPermitted())
        {
            // Only the read gate applies here, because the change wifi state permission is needed
            // just for starting a scan. A gated call returns null, not an empty list.
            return wifiManager.getScanResults();
        }
        return null;
    }

    @Override
    public boolean requestScan()
    {
        try
        {
            boolean isScanExecuted = false;
            if (wifiManager != null && isScanAllowed() && isLocationPermitted())
            {
                isScanExecuted = startScan();
            }
            return isScanExecuted;
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    /**
     * Returns true as soon as WifiManager.startScan has been called; the platform's own return
     * value does not affect the result. requestScan runs the same checks before delegating here.
     */
    public boolean startScan()
    {
        try
        {
            boolean isScanExecuted = false;
            if (wifiManager != null && isScanAllowed() && isLocationPermitted())
            {
                isScanExecuted = true;
                wifiManager.startScan();
            }
            return isScanExecuted;
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    @Override
    public boolean isWifiSupported()
    {
        return LocationSettingsChecker.hasWifiStatePermission();
    }

    @Override
    public boolean isLocationPermitted()
    {
        return ComponentAccessor.getLocationSource().isLocationPermissionGranted();
    }

    @Override
    @SuppressLint("NewApi")
    public Boolean is5GHzBandSupported()
    {
        // Boxed so that null can mean unknown: no manager, no wifi state permission, or below API
        // 21, where these WifiManager methods do not exist.
        if (wifiManager != null && isWifiSupported() && Validator.isAboveOrEqualsToAndroid21())
        {
            return wifiManager.is5GHzBandSupported();
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public Boolean isDeviceToApRttSupported()
    {
        if (wifiManager != null && isWifiSupported() && Validator.isAboveOrEqualsToAndroid21())
        {
            return wifiManager.isDeviceToApRttSupported();
        }
        return null;
    }

    private boolean isScanningAllowed()
    {
        return ComponentAccessor.getLocationSettings().isWifiScanEnabled() && (isWifiEnabled() || isScanAlwaysAvailable());
    }

    private boolean isScanAllowed()
    {
        return isScanningAllowed() && LocationSettingsChecker.hasChangeWifiStatePermission();
    }

    @VisibleForTesting
    static boolean isEmptyConnection(@Nullable WifiInfo wifiInfo)
    {
        if (wifiInfo == null)
        {
            return true;
        }
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();
        // Empty only when both identifiers are missing: the BSSID is null or equals the literal
        // compared here, and the SSID is null, empty or "<unknown ssid>". A link with a BSSID but
        // no SSID still counts as a connection.
        return (((bssid == null) || ("00:00:00:00:00:00".equals(bssid))) &&
                ((Validator.isNullOrEmpty(ssid) || "<unknown ssid>".equals(ssid))));
    }
}
