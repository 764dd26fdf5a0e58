/*
 * Event pairing a collection of mobile network readings with the time they were taken, compared on
 * both values. The collection is kept by reference as handed in, and its getter returns that same
 * reference.
 */
package com.nornera.android.location.internal;

import java.util.Collection;

import com.nornera.android.common.private_.Event;

public class MobileNetworkScanEvent implements Event
{

    //Region Members
    //********************************************************************************************

    private Collection<MobileNetworkInfo> mobileNetworkInfo;
    /**
     * Primitive, so it has no null case; its units are whatever the caller supplies.
     */
    private long timestamp;

    //Region Constructor
    //********************************************************************************************

    public MobileNetworkScanEvent( Collection<MobileNetworkInfo> mobileNetworkInfo, long timestamp )
    {
        this.mobileNetworkInfo = mobileNetworkInfo;
        this.timestamp = timestamp;
    }

    //Region Getter
    //********************************************************************************************

    public Collection<MobileNetworkInfo> getMobileNetworkInfo()
    {
        return mobileNetworkInfo;
    }

    public long getTimestamp()
    {
        return timestamp;
    }


    //Region Equals & hashCode
    //********************************************************************************************


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        MobileNetworkScanEvent that = ( MobileNetworkScanEvent ) o;

        if ( timestamp != that.timestamp ) return false;
        // Delegates to the collection's own equals, so whether order or duplicates matter depends
        // on the Collection implementation passed in.
        return mobileNetworkInfo != null ? mobileNetworkInfo.equals( that.mobileNetworkInfo ) : that.mobileNetworkInfo == null;
    }


    @Override
    public int hashCode()
    {
        int result = mobileNetworkInfo != null ? mobileNetworkInfo.hashCode() : 0;
        // Folds the 64-bit timestamp into 32 bits by XORing its halves. For example, 4294967297,
        // whose high and low halves are both 1, folds to 0.
        result = 31 * result + ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }


    @Override
    public String toString()
    {
        return "MobileNetworkScanEvent{" +
                "mobileNetworkInfo=" + mobileNetworkInfo +
                ", timestamp=" + timestamp +
                '}';
    }
}
