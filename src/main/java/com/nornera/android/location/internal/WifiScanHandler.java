/*
 * Adapts the generic event listener to Wi-Fi scans: delivered WifiScanEvents go to onWifiScanEvent
 * and errors go to onResult. A subclass writes only those two callbacks and passes its
 * LifecycleComponent up to the base class.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

public abstract class WifiScanHandler
        extends ServiceEventListener<WifiScanEvent>
{

    // Region Constructors
    // ********************************************************************************************^

    public WifiScanHandler( LifecycleComponent locationService )
    {
        super( locationService );
    }

    // Region Methods
    // ********************************************************************************************

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onWifiScanEvent( WifiScanEvent scanEvent );


    /**
     * Public so that tests can call it directly; the annotation marks protected as the intended
     * access elsewhere.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onResult( ServiceError error );

    // Region Overriden Methods
    // ********************************************************************************************


    @Override
    public void handleEvent( WifiScanEvent event )
    {
        onWifiScanEvent( event );
    }


    @Override
    public void handleError( ServiceError error )
    {
        onResult( error );
    }

}
