/*
 * Routes a delivered GpsScanEvent to onGpsScanEvent and an error to onResult, so a subclass
 * supplies only those two typed callbacks. The subclass also passes its LifecycleComponent to the
 * base listener.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

public abstract class GpsScanHandler
        extends ServiceEventListener<GpsScanEvent>
{


    public GpsScanHandler( LifecycleComponent locationService )
    {
        super( locationService );
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onGpsScanEvent( GpsScanEvent event );


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onResult( ServiceError error );


    @Override
    public void handleEvent( GpsScanEvent event )
    {
        onGpsScanEvent( event );
    }


    @Override
    public void handleError( ServiceError error )
    {
        onResult( error );
    }

}
