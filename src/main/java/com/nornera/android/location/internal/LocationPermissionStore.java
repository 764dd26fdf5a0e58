/*
 * Persists a location permission flag as one boolean under "location_permission" in a named
 * preferences storage, so it survives restarts. The getter has three outcomes: the stored value,
 * null when nothing is stored, and null after a value that can't be read has been removed.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.PreferencesHelper;

public class LocationPermissionStore
{

    public LocationPermissionStore( Context context )
    {
        super();
        // getStorage reads through AppContextHolder, so it must be set up before any read or write.
        AppContextHolder.initialize( context );
    }


    private PreferencesHelper.Storage getStorage()
    {
        return PreferencesHelper.getInstance( AppContextHolder.getContext() ).getStorage( "com.nornera.android.common.location.lifecycle.LocationPermissionLifecycleRegistry" );
    }


    @Nullable
    public Boolean getLocationPermission()
    {
        try
        {
            // Checking contains first is what lets an absent key yield null instead of the false
            // default passed to get.
            if ( getStorage().contains( "location_permission" ) )
            {
                return getStorage().get( "location_permission", false );
            } else
            {
                return null;
            }
        } catch ( IllegalArgumentException ex )
        {
            // An unreadable stored value is cleared
            getStorage().remove( "location_permission" ).apply();
            return null;
        }
    }


    public void setLocationPermission( boolean isEnabled )
    {
        getStorage().put( "location_permission", isEnabled ).apply();
    }

}
