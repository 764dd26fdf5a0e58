/*
 * Bundles the sensor snapshots taken together (GPS, Wi-Fi, mobile network, Bluetooth, environment
 * and activity scans) under a string id, along with an elapsed timestamp and a current device
 * timestamp. Each scan is optional and stays null when the builder did not set it. The id is never
 * null, because the constructor generates a random UUID when the builder has none. toBuilder puts
 * every field back into a new Builder, including the id, so a changed copy keeps the same id. The
 * has* methods report which scans are present, while hasSameId and sharesScanWith relate two
 * fingerprints by id or by a shared scan.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

public class Fingerprint {

    @NonNull
    private String id;
    private GpsScan gpsScan;
    private WifiScan wifiScan;
    private MobileNetworkScan mobileNetworkScan;
    private BluetoothScan bluetoothScan;
    private EnvironmentScan environmentScan;
    private ActivityScan activityScan;
    /**
     * Taken as given from the builder, which leaves it 0 when unset. No clock is read here.
     */
    private long elapsedTimestamp;
    /**
     * Current device time
     */
    private long currentTimestamp;

    /**
     * The id is fixed at construction, so hashCode and equals can dereference it without a null
     * check.
     */
    private Fingerprint(Builder builder) {
        // If no ID is given, we generate a UUID
        this.id = (builder.id != null) ? builder.id : UUID.randomUUID().toString() ;
        this.gpsScan = builder.gpsScan;
        this.wifiScan = builder.wifiScan;
        this.mobileNetworkScan = builder.mobileNetworkScan;
        this.bluetoothScan = builder.bluetoothScan;
        this.environmentScan = builder.environmentScan;
        this.activityScan = builder.activityScan;
        this.elapsedTimestamp = builder.elapsedTimestamp;
        this.currentTimestamp = builder.currentTimestamp;
    }

    /**
     * The scan objects are passed by reference, not copied, so the rebuilt fingerprint shares them
     * with this one.
     */
    public Builder toBuilder() {
        return new Builder()
                .setId(this.id)
                .setGpsScan(this.gpsScan)
                .setWifiScan(this.wifiScan)
                .setMobileNetworkScan(this.mobileNetworkScan)
                .setBluetoothScan(this.bluetoothScan)
                .setEnvironmentScan(this.environmentScan)
                .setActivityScan(this.activityScan)
                .setElapsedTimestamp(this.elapsedTimestamp)
                .setCurrentTimestamp(this.currentTimestamp);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public GpsScan getGpsScan() {
        return gpsScan;
    }

    public WifiScan getWifiScan() {
        return wifiScan;
    }

    public MobileNetworkScan getMobileNetworkScan() {
        return mobileNetworkScan;
    }

    public BluetoothScan getBluetoothScan() {
        return bluetoothScan;
    }

    public EnvironmentScan getEnvironmentScan() {
        return environmentScan;
    }

    public ActivityScan getActivityScan() {
        return activityScan;
    }

    public long getElapsedTimestamp() {
        return elapsedTimestamp;
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    /**
     * True when at least one of GPS or Wi-Fi is present. The other four scans do not affect the
     * result.
     */
    public boolean hasGpsOrWifiScan(){
        return gpsScan != null || wifiScan != null ;
    }

    /**
     * Needs all six scans to be non-null.
     */
    public boolean hasAllScans(){
        return gpsScan != null && wifiScan != null && mobileNetworkScan != null && bluetoothScan != null
                && activityScan != null && environmentScan != null;
    }

    /**
     * True only when all six scans are null. A fingerprint with just a Wi-Fi scan makes both this
     * and hasAllScans false.
     */
    public boolean hasNoScans(){
        return gpsScan == null && wifiScan == null && bluetoothScan == null
                && activityScan == null && mobileNetworkScan == null && environmentScan == null;
    }

    /**
     * A null argument gives false. Only ids are compared, so fingerprints with different scans but
     * the same id count as the same.
     */
    public boolean hasSameId(@Nullable Fingerprint fingerprint){
         return fingerprint != null && this.id.equals(fingerprint.getId());
    }

    /**
     * Checks only four of the six scans: Wi-Fi, GPS, mobile network and activity. Bluetooth and
     * environment scans play no part. A scan that is null on this side never counts as shared,
     * even if the other side's scan is also null. The check stops at the first match.
     */
    public boolean sharesScanWith(@Nullable Fingerprint fingerprint){
        if (fingerprint == null) {
            return false;
        }
        return (this.wifiScan != null && this.wifiScan.equals(fingerprint.getWifiScan())) ||
                (this.gpsScan != null && this.gpsScan.equals(fingerprint.getGpsScan())) ||
                (this.mobileNetworkScan != null && this.mobileNetworkScan.equals(fingerprint.getMobileNetworkScan())) ||
                (this.activityScan != null && this.activityScan.equals(fingerprint.getActivityScan()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Fingerprint that = (Fingerprint) o;

        // The timestamps are compared before the id and scans because they are cheap primitive
        // checks.
        if (elapsedTimestamp != that.elapsedTimestamp) return false;
        if (currentTimestamp != that.currentTimestamp) return false;
        if (!id.equals(that.id)) return false;
        if (gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null) return false;
        if (wifiScan != null ? !wifiScan.equals(that.wifiScan) : that.wifiScan != null)
            return false;
        if (mobileNetworkScan != null ? !mobileNetworkScan.equals(that.mobileNetworkScan) : that.mobileNetworkScan != null)
            return false;
        if (bluetoothScan != null ? !bluetoothScan.equals(that.bluetoothScan) : that.bluetoothScan != null)
            return false;
        if (environmentScan != null ? !environmentScan.equals(that.environmentScan) : that.environmentScan != null)
            return false;
        // Uses each scan type's own equals, so scans match by value rather than by reference.
        return activityScan != null ? activityScan.equals(that.activityScan) : that.activityScan == null;

    }

    @Override
    public int hashCode() {
        // The id is guaranteed non-null by the constructor, so its hashCode is called directly.
        int result = id.hashCode();
        result = 31 * result + (gpsScan != null ? gpsScan.hashCode() : 0);
        result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
        result = 31 * result + (mobileNetworkScan != null ? mobileNetworkScan.hashCode() : 0);
        result = 31 * result + (bluetoothScan != null ? bluetoothScan.hashCode() : 0);
        result = 31 * result + (environmentScan != null ? environmentScan.hashCode() : 0);
        result = 31 * result + (activityScan != null ? activityScan.hashCode() : 0);
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        result = 31 * result + (int) (currentTimestamp ^ (currentTimestamp >>> 32));
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "Fingerprint{" +
                "id='" + id + '\'' +
                ", gpsScan=" + gpsScan +
                ", wifiScan=" + wifiScan +
                ", mobileNetworkScan=" + mobileNetworkScan +
                ", bluetoothScan=" + bluetoothScan +
                ", environmentScan=" + environmentScan +
                ", activityScan=" + activityScan +
                ", elapsedTimestamp=" + elapsedTimestamp +
                ", currentTimestamp=" + currentTimestamp +
                '}';
    }

    public static class Builder {

        /**
         * A null id here makes build generate a random UUID.
         */
        private String id;
        private GpsScan gpsScan;
        private WifiScan wifiScan;
        private MobileNetworkScan mobileNetworkScan;
        private BluetoothScan bluetoothScan;
        private EnvironmentScan environmentScan;
        private ActivityScan activityScan;
        private long elapsedTimestamp;
        private long currentTimestamp;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setGpsScan(GpsScan gpsScan) {
            this.gpsScan = gpsScan;
            return this;
        }

        public Builder setWifiScan(WifiScan wifiScan) {
            this.wifiScan = wifiScan;
            return this;
        }

        public Builder setMobileNetworkScan(MobileNetworkScan mobileNetworkScan) {
            this.mobileNetworkScan = mobileNetworkScan;
            return this;
        }

        public Builder setBluetoothScan(BluetoothScan bluetoothScan) {
            this.bluetoothScan = bluetoothScan;
            return this;
        }

        public Builder setEnvironmentScan(EnvironmentScan environmentScan) {
            this.environmentScan = environmentScan;
            return this;
        }

        public Builder setActivityScan(ActivityScan activityScan) {
            this.activityScan = activityScan;
            return this;
        }

        public Builder setElapsedTimestamp(long elapsedTimestamp) {
            this.elapsedTimestamp = elapsedTimestamp;
            return this;
        }

        public Builder setCurrentTimestamp(long currentTimestamp) {
            this.currentTimestamp = currentTimestamp;
            return this;
        }

        public Fingerprint build() {
            return new Fingerprint(this);
        }
    }
}
