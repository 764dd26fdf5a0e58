/*
 * Remembers one Android Location, possibly null, and tells whether a newer one matches it. The
 * match covers latitude, longitude, accuracy, time and provider, and ignores every other Location
 * field.
 */
package com.nornera.android.location.internal;

import android.location.Location;
import android.support.annotation.Nullable;

public class LastLocation
{

    @Nullable
    private Location location;


    public void setLocation( @Nullable Location location )
    {
        this.location = location;
    }


    public boolean isSameLocation( @Nullable Location newLocation )
    {

        // One null and one non-null never match. Reaching the identity check below with a null
        // means both are null, which returns true.
        if ( location == null && newLocation != null )
        {
            return false;
        }
        else if ( newLocation == null && location != null )
        {
            return false;
        }

        if ( location == newLocation )
        {
            return true;
        }

        // Exact comparisons with no tolerance, so a fix differing only by 0.000001 degrees is not
        // the same.
        if ( location.getLatitude() != newLocation.getLatitude() )
        {
            return false;
        }
        if ( location.getLongitude() != newLocation.getLongitude() )
        {
            return false;
        }
        if ( location.getAccuracy() != newLocation.getAccuracy() )
        {
            return false;
        }
        if ( location.getTime() != newLocation.getTime() )
        {
            return false;
        }
        return location.getProvider() != null ?
                location.getProvider().equals( newLocation.getProvider() )
                : newLocation.getProvider() == null;
    }

}
