/*
 * Holds an immutable pair: a collection of Bluetooth results and the time they were taken, set
 * once and read through getters. The collection reference is kept as given; BluetoothScanner
 * always passes a fresh list built from its result map.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

import java.util.Collection;

/**
 * Carries the Bluetooth results of one scan with its time. equals is not overridden, so two events
 * are equal only when they are the same instance.
 */
public class BluetoothScanEvent implements Event
{

    // Region Members
    // ********************************************************************************************

    private Collection<BluetoothScanResult> bluetoothResults;
    /**
     * Milliseconds, taken from the Clock of the scanner that built the event.
     */
    private long timestamp;

    // Region Getters/Setters
    // ********************************************************************************************

    public Collection<BluetoothScanResult> getBluetoothResults()
    {
        return bluetoothResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public BluetoothScanEvent( Collection<BluetoothScanResult> bluetoothResults, long timestamp )
    {
        this.bluetoothResults = bluetoothResults;
        this.timestamp = timestamp;
    }

}
