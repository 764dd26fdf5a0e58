/*
 * Bluetooth LE ScanCallback holding a swappable delegate that subclasses forward callbacks to.
 */
package com.nornera.android.location.internal;

import android.bluetooth.le.ScanCallback;

public class ForwardingScanCallback extends ScanCallback
{

    protected ScanCallback delegate;


    public void setDelegate( ScanCallback delegate )
    {
        this.delegate = delegate;
    }

}
