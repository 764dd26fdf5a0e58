/*
 * Pairs a collection of Bluetooth scan results with the time the scan was taken. Equality needs
 * the same timestamp and collections that are equal by the collection's own equals, and the hash
 * is derived from the same two values.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public class BluetoothScan {

    private Collection<BluetoothScanResult> bluetoothScanResults;
    private long timestamp;

    public BluetoothScan(@NonNull Collection<BluetoothScanResult> bluetoothScanResults,
            long timestamp) {
        // The reference is stored without a copy. Later changes the caller makes to that
        // collection show through the getter and change equals and hashCode.
        this.bluetoothScanResults = bluetoothScanResults;
        this.timestamp = timestamp;
    }

    public Collection<BluetoothScanResult> getBluetoothScanResults() {
        return bluetoothScanResults;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothScan that = (BluetoothScan) o;

        if (timestamp != that.timestamp) return false;
        // Relies on the constructor's @NonNull contract, because the collection is dereferenced
        // here and in hashCode without a null check.
        return bluetoothScanResults.equals(that.bluetoothScanResults);

    }

    @Override
    public int hashCode() {
        int result = bluetoothScanResults.hashCode();
        // XOR of the timestamp's high and low 32 bits reduces the long to an int before it is
        // mixed in.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "BluetoothScan{" +
                "bluetoothScanResults=" + bluetoothScanResults +
                ", timestamp=" + timestamp +
                '}';
    }
}
