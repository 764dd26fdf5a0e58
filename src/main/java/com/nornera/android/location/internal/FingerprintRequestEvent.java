/*
 * Carries a Fingerprint to be processed, together with the listener that receives the resulting
 * FingerprintResponseEvent and three flags saying whether Wi-Fi, GPS and Bluetooth are active. It
 * is built through the nested Builder. toBuilder copies all five values back into a builder, so a
 * caller can derive a variant, for example the same fingerprint with a different flag. equals and
 * hashCode cover the listener, the fingerprint and all three flags.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class FingerprintRequestEvent implements Event {

    /**
     * May be null. equals and hashCode treat a null listener as 0 and as equal to another null.
     */
    private ServiceLocationListener<FingerprintResponseEvent> listenerAttributes;
    /**
     * The builder does not enforce this, so a caller must set a fingerprint before build. equals
     * and hashCode dereference it without a check.
     */
    @NonNull
    private Fingerprint fingerprint;
    private boolean wifiActive;
    private boolean gpsActive;
    private boolean bluetoothActive;

    private FingerprintRequestEvent(Builder builder) {
        listenerAttributes = builder.listenerAttributes;
        fingerprint = builder.fingerprint;
        wifiActive = builder.wifiActive;
        gpsActive = builder.gpsActive;
        bluetoothActive = builder.bluetoothActive;
    }

    /**
     * The listener and fingerprint references are reused rather than copied, so the new event
     * shares them with this one.
     */
    public Builder toBuilder() {
        return new Builder()
                .setListenerAttributes(this.listenerAttributes)
                .setFingerprint(this.fingerprint)
                .setWifiActive(this.wifiActive)
                .setGpsActive(this.gpsActive)
                .setBluetoothActive(this.bluetoothActive);
    }

    public ServiceLocationListener<FingerprintResponseEvent> getListenerAttributes() {
        return listenerAttributes;
    }

    @NonNull
    public Fingerprint getFingerprint() {
        return fingerprint;
    }

    public boolean isWifiActive() {
        return wifiActive;
    }

    public boolean isGpsActive() {
        return gpsActive;
    }

    public boolean isBluetoothActive() {
        return bluetoothActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FingerprintRequestEvent that = (FingerprintRequestEvent) o;

        // The flags are compared first because they are cheap. The fingerprint comparison goes
        // through Fingerprint.equals, which includes its id, its scans and both of its timestamps.
        if (wifiActive != that.wifiActive) return false;
        if (gpsActive != that.gpsActive) return false;
        if (bluetoothActive != that.bluetoothActive) return false;
        if (listenerAttributes != null ? !listenerAttributes.equals(that.listenerAttributes) : that.listenerAttributes != null)
            return false;
        return fingerprint.equals(that.fingerprint);

    }

    @Override
    public int hashCode() {
        int result = listenerAttributes != null ? listenerAttributes.hashCode() : 0;
        result = 31 * result + fingerprint.hashCode();
        // Each boolean contributes 1 or 0 to the hash. For example, all three flags true add 1 at
        // each of the last three steps.
        result = 31 * result + (wifiActive ? 1 : 0);
        result = 31 * result + (gpsActive ? 1 : 0);
        result = 31 * result + (bluetoothActive ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "FingerprintRequestEvent{" +
                "listenerAttributes=" + listenerAttributes +
                ", fingerprint=" + fingerprint +
                ", wifiActive=" + wifiActive +
                ", gpsActive=" + gpsActive +
                ", bluetoothActive=" + bluetoothActive +
                '}';
    }

    public static class Builder {

        private ServiceLocationListener<FingerprintResponseEvent> listenerAttributes;
        private Fingerprint fingerprint;
        /**
         * All three flags are false unless set.
         */
        private boolean wifiActive;
        private boolean gpsActive;
        private boolean bluetoothActive;

        public Builder setFingerprint(Fingerprint fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder setListenerAttributes(ServiceLocationListener<FingerprintResponseEvent> listenerAttributes) {
            this.listenerAttributes = listenerAttributes;
            return this;
        }

        public Builder setWifiActive(boolean active) {
            this.wifiActive = active;
            return this;
        }

        public Builder setGpsActive(boolean active) {
            this.gpsActive = active;
            return this;
        }

        public Builder setBluetoothActive(boolean active) {
            this.bluetoothActive = active;
            return this;
        }

        /**
         * Performs no check, so a missing fingerprint shows up only when equals, hashCode or a
         * caller uses it.
         */
        public FingerprintRequestEvent build() {
            return new FingerprintRequestEvent(this);
        }

    }

}
