/*
 * Removes scan results that lack an SSID, lack a BSSID or have one rejected by MacAddressFilter,
 * or that are neither connected nor at least minLevel strong. The input collection is left
 * unchanged and a filtered copy is returned.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.log.LogTags;

import java.util.ArrayList;
import java.util.Collection;

public class ScanResultFilter
{
    private static final String TAG = LogTags.forClass(ScanResultFilter.class);

    private int minLevel;

    private MacAddressFilter macFilter;

    public ScanResultFilter(int minLevel, int threshold)
    {
        this.minLevel = minLevel;
        macFilter = new MacAddressFilter(threshold);
    }

    public Collection<WifiScanResult> filter(Collection<WifiScanResult> results)
    {
        // Candidates are collected first and removed afterwards, so the input is never changed
        // while being iterated.
        Collection<WifiScanResult> filtered = new ArrayList<WifiScanResult>(results);
        Collection<WifiScanResult> toRemove = new ArrayList<WifiScanResult>();
        for (WifiScanResult result : results)
        {
            if (shouldRemove(result))
            {
                toRemove.add(result);
            }
        }

        // removeAll compares with equals, so any entry equal to a rejected one is also dropped
        // from the copy.
        filtered.removeAll(toRemove);

        return filtered;
    }

    private boolean shouldRemove(WifiScanResult result)
    {
        return !hasSsid(result) ||
                !hasAllowedBssid(result) ||
                !isStrongOrConnected(result);
    }

    private boolean hasSsid(WifiScanResult result)
    {
        return result.getSsid() != null;
    }

    private boolean hasAllowedBssid(WifiScanResult result)
    {
        return result.getBssid() != null && macFilter.accepts(result.getBssid());
    }

    /**
     * A connected network is always kept regardless of level; otherwise, for example, level -70
     * passes when minLevel is -80 and fails when it is -60.
     */
    private boolean isStrongOrConnected(WifiScanResult result)
    {
        boolean connected = result.isConnected();
        boolean strong = result.getLevel() >= minLevel;

        return connected || strong;
    }
}
