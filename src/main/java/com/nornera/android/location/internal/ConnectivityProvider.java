/*
 * Gives read access to the device's Wi-Fi: its state, the results of android.net.wifi scans, and
 * capability checks. Scanning takes two steps: requestScan only asks for a scan, and the results
 * are read later from getScanResults, which can return null.
 */
package com.nornera.android.location.internal;

import android.net.wifi.ScanResult;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * The device's Wi-Fi: its state, its scans and the network it is connected to.
 */
public interface ConnectivityProvider
{
    /**
     * @return the network the device is connected to, or null when there is none or it cannot be
     * read.
     */
    @Nullable
    WifiConnectionInfo getCurrentConnection();

    boolean isWifiManagerAvailable();

    boolean isWifiEnabled();

    boolean isScanAlwaysAvailable();

    /**
     * @return true when Wi-Fi can give scans: it is on, or scanning is always available.
     */
    boolean areWifiSensorsOk();

    /**
     * @return the results of the latest scan, or null when they may not be read.
     */
    @Nullable
    List<ScanResult> getScanResults();

    /**
     * @return true when a scan was asked of the platform.
     */
    boolean requestScan();

    boolean isWifiSupported();

    boolean isLocationPermitted();

    /**
     * Nullable, so callers must handle null separately from false, here and in
     * isDeviceToApRttSupported.
     */
    @Nullable
    Boolean is5GHzBandSupported();

    @Nullable
    Boolean isDeviceToApRttSupported();
}
