/*
 * Immutable value holding one scan's results as WifiScanner builds and publishes them. Values pass
 * from the Builder setters into the private constructor only through build, which checks the
 * results and timestamp and leaves the connection and band flag optional. equals, hashCode and
 * toString all cover the same four fields, so two events from identical scans at the same
 * millisecond are equal.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;
import com.nornera.android.common.private_.Event;

import java.util.Collection;

/**
 * Results of one Wi-Fi scan with its time, the current connection and band support. Only Builder
 * can create it, and build validates the results and timestamp first.
 */
public class WifiScanEvent implements Event
{

    // Region Members
    // ********************************************************************************************

    @NonNull
    private Collection<WifiScanResult> scanResults;
    /**
     * build passes this value to Validator.notNullAndPositive. The Builder default of 0 is never replaced,
     * so leaving it unset fails that check.
     */
    private long timestamp;
    /**
     * May be null, because the builder does not require it.
     */
    private WifiConnectionInfo connectedInfo;
    /**
     * Boxed so that an unset value stays null. equals and hashCode treat null as different from
     * both true and false.
     */
    private Boolean fiveGHzBandSupported;


    /**
     * Stores the builder's collection reference itself, so the event sees any later change made to
     * that collection.
     */
    private WifiScanEvent( Builder builder )
    {
        this.scanResults = builder.scanResults;
        this.timestamp = builder.timestamp;
        this.connectedInfo = builder.connectedInfo;
        this.fiveGHzBandSupported = builder.fiveGHzBandSupported;
    }

    // Region Getters
    // ********************************************************************************************

    @NonNull
    public Collection<WifiScanResult> getScanResults()
    {
        return scanResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public WifiConnectionInfo getConnectedInfo()
    {
        return connectedInfo;
    }

    public Boolean getFiveGHzBandSupported()
    {
        return fiveGHzBandSupported;
    }

    // Region Equals, hashCode & toString
    // ********************************************************************************************

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        WifiScanEvent that = ( WifiScanEvent ) o;

        // The cheapest test comes first: events at different milliseconds are unequal without the
        // results collection being compared.
        if ( timestamp != that.timestamp ) return false;
        // No null check is done here, because build runs Validator.notNull on scanResults before
        // constructing.
        if ( !scanResults.equals( that.scanResults ) ) return false;
        // A missing connection equals only another missing connection.
        if ( connectedInfo != null ? !connectedInfo.equals( that.connectedInfo ) : that.connectedInfo != null )
            return false;
        // Example: null against Boolean.FALSE is unequal, and so is TRUE against FALSE.
        return fiveGHzBandSupported != null ? fiveGHzBandSupported.equals( that.fiveGHzBandSupported ) : that.fiveGHzBandSupported == null;
    }


    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, and folds the long timestamp the same way
        // Long.hashCode does.
        int result = scanResults.hashCode();
        // Example: timestamp 4294967297, that is 0x100000001, shifts right to 1, and 0x100000001
        // xor 1 is 0x100000000, whose low 32 bits, kept by the int cast, are 0.
        result = 31 * result + ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        result = 31 * result + ( connectedInfo != null ? connectedInfo.hashCode() : 0 );
        result = 31 * result + ( fiveGHzBandSupported != null ? fiveGHzBandSupported.hashCode() : 0 );
        return result;
    }


    @Override
    public String toString()
    {
        // Prints the collection with its own toString, so each result appears as WifiScanResult
        // renders itself.
        return "WifiScanEvent{" +
                "scanResults=" + scanResults +
                ", timestamp=" + timestamp +
                ", connectedInfo=" + connectedInfo +
                ", fiveGHzBandSupported=" + fiveGHzBandSupported +
                '}';
    }

    // Region Builder
    // ********************************************************************************************

    public static class Builder
    {

        /**
         * Everything starts as null, 0 or null. Only scanResults and timestamp are validated in
         * build.
         */
        private Collection<WifiScanResult> scanResults;
        private long timestamp;
        private WifiConnectionInfo connectedInfo;
        private Boolean fiveGHzBandSupported;


        /**
         * Stored as given, without a copy. Null is accepted here and is checked only in build.
         */
        public Builder setScanResults( Collection<WifiScanResult> scanResults )
        {
            this.scanResults = scanResults;
            return this;
        }


        /**
         * No range check is done here; build runs it.
         */
        public Builder setTimestamp( long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }


        /**
         * Optional: a null connection passes build unchanged.
         */
        public Builder setConnectedInfo( WifiConnectionInfo connectedInfo )
        {
            this.connectedInfo = connectedInfo;
            return this;
        }

        /**
         * Null is kept as null rather than turned into false, and equals and hashCode then treat
         * it as a separate value.
         */
        public Builder setFiveGHzBandSupported( Boolean fiveGHzBandSupported )
        {
            this.fiveGHzBandSupported = fiveGHzBandSupported;
            return this;
        }

        /**
         * Validation runs before construction, so an event is only built once both checks have
         * been passed.
         */
        public WifiScanEvent build()
        {

            // scanResults is checked before timestamp, so when both are missing the scan results
            // check runs first.
            Validator.notNull( scanResults, "Scan Results" );
            Validator.notNullAndPositive( timestamp, "Timestamp" );

            return new WifiScanEvent( this );

        }

    }

}
