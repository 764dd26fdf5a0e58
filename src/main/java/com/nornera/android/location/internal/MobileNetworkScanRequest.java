/*
 * Event asking for mobile network scan events to reach a listener. create() is the only way to
 * build one, and equality, hashing and the text form all rest on that listener, null included.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class MobileNetworkScanRequest implements Event
{
    //Region Member
    //********************************************************************************************

    private ServiceLocationListener<MobileNetworkScanEvent> listenerAttributes;

    //Region Constructors
    //********************************************************************************************

    private MobileNetworkScanRequest( ServiceLocationListener<MobileNetworkScanEvent> listenerAttributes )
    {
        this.listenerAttributes = listenerAttributes;
    }

    //Region Static Constructors
    //********************************************************************************************
    public static MobileNetworkScanRequest create( ServiceLocationListener<MobileNetworkScanEvent> listenerAttributes )
    {
        // No validation: a null listener is stored, and the request then equals only another
        // null-listener request.
        return new MobileNetworkScanRequest( listenerAttributes );
    }

    //Region Getter
    //********************************************************************************************

    public ServiceLocationListener<MobileNetworkScanEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }

    //Region Equals, Hash & toString
    //********************************************************************************************

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        MobileNetworkScanRequest that = ( MobileNetworkScanRequest ) o;

        // Null-safe: null matches only null, and otherwise the listener's own equals decides, so
        // this check is only as strict as that listener's equality.
        return listenerAttributes != null ? listenerAttributes.equals( that.listenerAttributes ) : that.listenerAttributes == null;
    }


    @Override
    public int hashCode()
    {
        // Same rule as equals, returning 0 for null, so equal requests hash alike.
        return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    }


    @Override
    public String toString()
    {
        return "MobileNetworkScanRequest{" +
                "listenerAttributes=" + listenerAttributes +
                '}';
    }
}
