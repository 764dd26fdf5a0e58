/*
 * Routes delivered mobile network scan events to onMobileNetworkScanEvent and errors to onResult,
 * leaving subclasses just those two callbacks to write. The LifecycleComponent is passed unchanged
 * to the base listener.
 */
package com.nornera.android.location.internal;

public abstract class MobileNetworkScanHandler
        extends ServiceEventListener<MobileNetworkScanEvent>
{

    public MobileNetworkScanHandler( LifecycleComponent locationService )
    {
        super( locationService );
    }

    public abstract void onMobileNetworkScanEvent( MobileNetworkScanEvent mobileNetworkScan );

    public abstract void onResult( ServiceError error );

    @Override
    public void handleEvent( MobileNetworkScanEvent mobileNetworkScan )
    {
        onMobileNetworkScanEvent( mobileNetworkScan );
    }

    @Override
    public void handleError( ServiceError error )
    {
        onResult( error );
    }

}
