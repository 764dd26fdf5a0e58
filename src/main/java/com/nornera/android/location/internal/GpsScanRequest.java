/*
 * Event asking for GPS scan events to reach a listener, in one of two modes fixed at creation.
 * create() stores scanMode 1 and createPassive() stores 0, and the private constructor allows no
 * other value. Equality and hashing cover both the listener and the mode, so the same listener
 * requested both ways gives two unequal requests.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class GpsScanRequest implements Event
{
    // Region Members
    // ********************************************************************************************

    private ServiceLocationListener<GpsScanEvent> listenerAttributes;
    private int scanMode;

    // Region Constructors
    // ********************************************************************************************

    private GpsScanRequest( ServiceLocationListener<GpsScanEvent> listenerAttributes, int mode )
    {
        this.listenerAttributes = listenerAttributes;
        this.scanMode = mode;
    }

    // Region Static Constructors
    // ********************************************************************************************

    public static GpsScanRequest create( ServiceLocationListener<GpsScanEvent> listener )
    {
        // Neither factory checks the listener; null is stored as given.
        return new GpsScanRequest( listener, 1 );
    }

    public static GpsScanRequest createPassive( ServiceLocationListener<GpsScanEvent> listener )
    {
        return new GpsScanRequest( listener, 0 );
    }

    // Region Getters
    // ********************************************************************************************

    public ServiceLocationListener<GpsScanEvent> getListenerAttributes()
    {
        return listenerAttributes;
    }

    public int getScanMode()
    {
        return scanMode;
    }


    // Region Methods
    // ********************************************************************************************

    @NonNull
    @Override
    public String toString()
    {
        return "GpsScanRequest{" +
                "listenerAttributes=" + listenerAttributes +
                ", scanMode=" + scanMode +
                '}';
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        GpsScanRequest that = ( GpsScanRequest ) o;

        // Compares the mode first, then the listener null-safely, with a null matching only null.
        if ( scanMode != that.scanMode ) return false;
        return listenerAttributes != null ? listenerAttributes.equals( that.listenerAttributes ) : that.listenerAttributes == null;
    }


    @Override
    public int hashCode()
    {
        // Example: a listener with hash h gives 31*h + 0 with createPassive and 31*h + 1 with
        // create, so the two modes never collide for the same listener.
        int result = listenerAttributes != null ? listenerAttributes.hashCode() : 0;
        result = 31 * result + scanMode;
        return result;
    }

}
