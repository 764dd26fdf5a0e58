/*
 * Event asking for Bluetooth scan results to be sent to a given listener. Instances come only from
 * of(), because the constructor is private, and equality and hashing rest on the listener alone,
 * null included.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

public class BluetoothScanRequest implements Event
{

    // Region Members
    // ********************************************************************************************

    private ServiceLocationListener<BluetoothScanEvent> listenerAttributes;

    // Region Constructors
    // ********************************************************************************************

    private BluetoothScanRequest( ServiceLocationListener<BluetoothScanEvent> listenerAttributes )
    {
        this.listenerAttributes = listenerAttributes;
    }

    // Region Static Constructors
    // ********************************************************************************************

    public static BluetoothScanRequest of( ServiceLocationListener<BluetoothScanEvent> listener )
    {
        // No checks are made, so a null listener yields a request that equals only other
        // null-listener requests.
        return new BluetoothScanRequest( listener );
    }


    public ServiceLocationListener<BluetoothScanEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        BluetoothScanRequest that = ( BluetoothScanRequest ) o;

        return listenerAttributes != null ?
                listenerAttributes.equals( that.listenerAttributes ) : that.listenerAttributes == null;
    }


    @Override
    public int hashCode()
    {
        // Matches equals: 0 for a null listener, otherwise the listener's own hash.
        return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    }

}
