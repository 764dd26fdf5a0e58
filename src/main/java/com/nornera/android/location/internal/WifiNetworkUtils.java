/*
 * Finds the connected network among a scan's results.
 */
package com.nornera.android.location.internal;

import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * Helpers over the results of a Wi-Fi scan.
 */
public final class WifiNetworkUtils
{
    private WifiNetworkUtils()
    {
    }

    /**
     * @return the network of the first result the device is connected to, keyed by BSSID and
     * SSID as the scorers key every network, or null when no result is connected.
     */
    @Nullable
    public static WifiNetwork findConnectedNetwork(Collection<WifiScanResult> results)
    {
        // Walks the results in the collection's iteration order, so when several report a
        // connection the first one wins. An empty collection yields null, and a null collection
        // throws.
        for (WifiScanResult result : results)
        {
            if (result.isConnected())
            {
                return new WifiNetwork(result.getBssid(), result.getSsid());
            }
        }
        return null;
    }
}
