/*
 * Implements LocationServiceController with explicit Intents for LocationService. start sends an
 * Intent with a fixed action, and stop asks the system to stop the service.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.LocationService;

/**
 * Starts and stops {@link com.nornera.android.location.LocationService}.
 */
public class LocationServiceStarter implements LocationServiceController
{

    static final String logTag = LogTags.forClass( LocationServiceStarter.class );


    public LocationServiceStarter()
    {
        super();
    }

    @Override
    public void start( @NonNull Context context )
    {
        Intent intent = new Intent( context, LocationService.class );
        intent.setAction( "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B" );
        startServiceSafely( context, intent );
    }

    @Override
    public void stop( @NonNull Context context )
    {
        // An explicit Intent without an action identifies the service, and stopService has no
        // effect if the service is not running.
        context.stopService( new Intent( context, LocationService.class ) );
    }

    /**
     * startService can throw IllegalStateException when the app is not allowed to start a
     * background service. In that case start does nothing and the caller receives no error.
     */
    @SuppressLint( "NewApi" )
    private void startServiceSafely( Context context, Intent intent )
    {
        try
        {
            context.startService( intent );
        } catch ( IllegalStateException e )
        {
            // The service can't be started now; ignored
        }
    }

}
