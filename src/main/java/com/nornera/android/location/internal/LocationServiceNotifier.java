/*
 * Sends the broadcasts that mark the location service as started or stopped. Callers use the
 * static ServiceLifecycleNotifier methods, which go through a lazily created process-wide
 * instance. That instance sends an Intent carrying only the matching action, with no component or
 * package named.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.atomic.AtomicReference;

import com.nornera.android.core.annotations.SingletonInstance;

public class LocationServiceNotifier
{

    @SingletonInstance
    private static AtomicReference<LocationServiceNotifier> instance = new AtomicReference<>();



    /**
     * Threads that race here may each build an instance, but compareAndSet stores only the first
     * one. Re-reading the reference makes every caller return that stored instance.
     */
    @VisibleForTesting
    public static LocationServiceNotifier getInstance()
    {
        LocationServiceNotifier value = instance.get();
        if ( value == null )
        {
            instance.compareAndSet( null, new LocationServiceNotifier() );
            value = instance.get();
        }
        return value;
    }



    public static class ServiceLifecycleNotifier
    {

        public static void notifyServiceStarted( Context context )
        {
            getInstance().broadcastServiceStarted( context );
        }

        public static void notifyServiceStopped( Context context )
        {
            getInstance().broadcastServiceStopped( context );
        }

    }



    private void broadcastServiceStarted( Context context )
    {
        Intent locationService = new Intent();
        locationService.setAction( "com.nornera.android.location.service_started" );
        context.sendBroadcast( locationService );
    }



    private void broadcastServiceStopped( Context context )
    {
        Intent locationService = new Intent();
        locationService.setAction( "com.nornera.android.location.service_stopped" );
        context.sendBroadcast( locationService );
    }

}
