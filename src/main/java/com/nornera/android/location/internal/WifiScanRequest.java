/*
 * Event asking for Wi-Fi scan events to reach a listener. create() is the only way to build one,
 * since the constructor is private, and equality, hashing and the text form depend only on that
 * listener.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class WifiScanRequest implements Event
{

    // Region Members
    // ********************************************************************************************

    private ServiceLocationListener<WifiScanEvent> listenerAttributes;

    // Region Constructors
    // ********************************************************************************************

    private WifiScanRequest( ServiceLocationListener<WifiScanEvent> listenerAttributes )
    {
        this.listenerAttributes = listenerAttributes;
    }

    // Region Static Constructors
    // ********************************************************************************************

    public static WifiScanRequest create( ServiceLocationListener<WifiScanEvent> listener )
    {
        // The listener is stored unchecked, so null is accepted and later matches only another
        // null-listener request.
        return new WifiScanRequest( listener );
    }


    public ServiceLocationListener<WifiScanEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        WifiScanRequest that = ( WifiScanRequest ) o;

        // Null-safe: a null matches only null, and otherwise the listener's own equals decides.
        return listenerAttributes != null ? listenerAttributes.equals( that.listenerAttributes ) : that.listenerAttributes == null;
    }


    @Override
    public int hashCode()
    {
        // Kept in step with equals, returning 0 for null.
        return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    }


    @Override
    public String toString()
    {
        return "WifiScanRequest{" +
                "listenerAttributes=" + listenerAttributes +
                '}';
    }

}
