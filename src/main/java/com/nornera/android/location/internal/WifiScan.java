/*
 * Value object for one Wi-Fi scan, holding the collection of access point results, the scan
 * timestamp and a Boolean for 5 GHz band support. Instances come only from WifiScanBuilder, whose
 * build() validates the results and the timestamp before the private constructor runs. toBuilder()
 * copies the fields back into a builder so a changed scan can be rebuilt. The class has no
 * setters, and equals and hashCode use all three fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

import java.util.Collection;
import java.util.Collections;

/**
 * Wifi Measures that represent a Wi-Fi Scan made in a certain timestamp
 */
public class WifiScan
{

    @NonNull
    private Collection<WifiScanResult> networkScanResults;
    private long timestamp;
    /**
     * Boxed, so it may be null; equals and hashCode handle that case explicitly.
     */
    private Boolean fiveGHzBandSupported;

    private WifiScan(WifiScanBuilder builder)
    {
        this.networkScanResults = builder.networkScanResults != null ?
                builder.networkScanResults : Collections.<WifiScanResult>emptyList();
        this.timestamp = builder.timestamp;
        this.fiveGHzBandSupported = builder.fiveGHzBandSupported;
    }

    public WifiScanBuilder toBuilder()
    {
        // The results collection is passed by reference, so the rebuilt scan shares the same
        // collection instance as this one.
        return new WifiScanBuilder()
                .setFiveGHzBandSupported(fiveGHzBandSupported)
                .setNetworkScanResults(networkScanResults)
                .setTimestamp(timestamp);
    }

    @NonNull
    public Collection<WifiScanResult> getNetworkScanResults()
    {
        return networkScanResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Boolean getFiveGHzBandSupported()
    {
        return fiveGHzBandSupported;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiScan that = (WifiScan) o;

        if (timestamp != that.timestamp) return false;
        // Delegates to the collection's own equals, so that collection type's rules apply, such as
        // element order for lists.
        if (!networkScanResults.equals(that.networkScanResults)) return false;
        return fiveGHzBandSupported != null ? fiveGHzBandSupported.equals(that.fiveGHzBandSupported) : that.fiveGHzBandSupported == null;
    }

    @Override
    public int hashCode()
    {
        int result = networkScanResults.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its two halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "WifiScan{" +
                "networkScanResults=" + networkScanResults +
                ", timestamp=" + timestamp +
                ", fiveGHzBandSupported=" + fiveGHzBandSupported +
                '}';
    }

    public static class WifiScanBuilder
    {
        private Collection<WifiScanResult> networkScanResults;
        private long timestamp;
        private Boolean fiveGHzBandSupported;

        public WifiScanBuilder setNetworkScanResults(Collection<WifiScanResult> networkScanResults)
        {
            this.networkScanResults = networkScanResults;
            return this;
        }

        public WifiScanBuilder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public WifiScanBuilder setFiveGHzBandSupported(Boolean fiveGHzBandSupported)
        {
            this.fiveGHzBandSupported = fiveGHzBandSupported;
            return this;
        }

        public WifiScan build()
        {
            Validator.notNull(networkScanResults, "Access Point Measures");
            Validator.notNullAndPositive(timestamp, "Timestamp");

            return new WifiScan(this);
        }
    }

}
