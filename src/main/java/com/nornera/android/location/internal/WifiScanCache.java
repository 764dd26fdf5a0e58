/*
 * Keeps the last Wi-Fi scan as ComparableScanResult copies and reports whether a new scan holds
 * the same results, regardless of order. setScanResults replaces the stored copy, and
 * matchesScanResults compares against it without changing it.
 */
package com.nornera.android.location.internal;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WifiScanCache
{

    @Nullable
    private List<ComparableScanResult> scanResults;


    public void setScanResults( @Nullable List<ScanResult> scanResults )
    {
        this.scanResults = scanResults != null ? toComparableList( scanResults ) : null;
    }


    public boolean matchesScanResults( @Nullable List<ScanResult> scanResults )
    {

        // A null on only one side is a mismatch; null on both sides counts as a match.
        if ( this.scanResults == null && scanResults != null )
        {
            return false;
        }
        else if ( scanResults == null && this.scanResults != null )
        {
            return false;
        }

        if ( this.scanResults == null )
        {
            return true;
        }

        List<ComparableScanResult> newScanResults = toComparableList( scanResults );

        // After the size check, each cached result must appear in the new list; for example,
        // cached [A, B] against new [B, A] matches.
        if ( this.scanResults.size() != newScanResults.size() )
        {
            return false;
        }

        for ( ComparableScanResult result : this.scanResults )
        {
            if ( !newScanResults.contains( result ) )
            {
                return false;
            }
        }

        return true;
    }


    /**
     * Builds a fresh list, so later changes to the caller's list do not alter the cache.
     */
    private List<ComparableScanResult> toComparableList( @NonNull List<ScanResult> scanResults )
    {

        List<ComparableScanResult> newScanResults = new ArrayList<>();

        for ( ScanResult newScanResult : scanResults )
        {
            newScanResults.add( ComparableScanResult.fromScanResult( newScanResult ) );
        }

        return newScanResults;
    }

}
