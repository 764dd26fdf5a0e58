/*
 * Adapts the generic event listener to Bluetooth scans. A delivered BluetoothScanEvent is unpacked
 * into its result collection and timestamp for onScanResults, and an error goes to onResult, so
 * subclasses implement only those two callbacks.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

import java.util.Collection;

public abstract class BluetoothScanHandler
        extends ServiceEventListener<BluetoothScanEvent>
{

    // Region Constructors
    // ********************************************************************************************^

    public BluetoothScanHandler( LifecycleComponent locationService )
    {
        super( locationService );
    }

    // Region Methods
    // ********************************************************************************************

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onScanResults( Collection<BluetoothScanResult> scanResults, long scanTimestamp );


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onResult( ServiceError error );


    /**
     * Public and non-final, so a subclass can override it to see the whole event before the
     * unpacked call, or instead of it.
     */
    public void onBluetoothScanEvent( BluetoothScanEvent event )
    {
        onScanResults( event.getBluetoothResults(), event.getTimestamp() );
    }

    // Region Overriden Methods
    // ********************************************************************************************

    @Override
    public void handleError( ServiceError error )
    {
        onResult( error );
    }


    @Override
    public void handleEvent( BluetoothScanEvent event )
    {
        onBluetoothScanEvent( event );
    }

}
