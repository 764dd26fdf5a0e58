/*
 * Receives Bluetooth LE scan callbacks and hands each one to the LifecycleComponent's
 * runWhenActive instead of acting on it at once. The Runnable it passes forwards the same
 * arguments to the delegate. setDelegate must therefore have been called before any such Runnable
 * runs.
 */
package com.nornera.android.location.internal;

import android.bluetooth.le.ScanResult;

import java.util.List;

public class ThreadedScanCallback extends ForwardingScanCallback
{

    // Region Members
    // ********************************************************************************************

    private LifecycleComponent handler;

    // Region Constructors
    // ********************************************************************************************

    public ThreadedScanCallback( LifecycleComponent handler )
    {
        this.handler = handler;
    }


    /**
     * Parameters are final so that the anonymous Runnable can capture them; the ScanResult object
     * is passed on as is.
     */
    @Override
    public void onScanResult( final int callbackType, final ScanResult result )
    {
        handler.runWhenActive( new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onScanResult( callbackType, result );
            }
        } );
    }


    @Override
    public void onBatchScanResults( final List<ScanResult> results )
    {
        handler.runWhenActive( new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onBatchScanResults( results );
            }
        } );
    }


    @Override
    public void onScanFailed( final int errorCode )
    {
        handler.runWhenActive( new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onScanFailed( errorCode );
            }
        } );
    }

}
