/*
 * Describes one detection as an immutable value: a state string, a confidence, an int environment
 * code, and up to four per-source matcher results for Wi-Fi, GPS, network and activity. The nested
 * Builder gathers the values, and build copies them into the private constructor. Any matcher that
 * was never set stays null. equals and hashCode cover every field and compare the nested matcher
 * objects by their own equals, so two detections are equal only when each source result matches or
 * is absent on both sides.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class DetectionMetadata {

    private String state;
    /**
     * Primitive, so it is 0.0 when the builder never set it.
     */
    private double confidence;
    private int environment;
    /**
     * Each of the four matcher results may be null. equals, hashCode and toString all handle null
     * for each one.
     */
    private WifiMatcherMetadata wifiMatcherMetadata;
    private GpsMatcherMetadata gpsMatcherMetadata;
    private NetworkMatcherMetadata networkMatcherMetadata;
    private ActivityMatcherMetadata activityMatcherMetadata;

    private DetectionMetadata(Builder builder) {
        this.state = builder.state;
        this.confidence = builder.confidence;
        this.environment = builder.environment;
        this.wifiMatcherMetadata = builder.wifiMatcherMetadata;
        this.gpsMatcherMetadata = builder.gpsMatcherMetadata;
        this.networkMatcherMetadata = builder.networkMatcherMetadata;
        this.activityMatcherMetadata = builder.activityMatcherMetadata;
    }

    public String getState() {
        return state;
    }

    public double getConfidence() {
        return confidence;
    }

    public int getEnvironment() {
        return environment;
    }

    public WifiMatcherMetadata getWifiMatcherMetadata() {
        return wifiMatcherMetadata;
    }

    public GpsMatcherMetadata getGpsMatcherMetadata() {
        return gpsMatcherMetadata;
    }

    public NetworkMatcherMetadata getNetworkMatcherMetadata() {
        return networkMatcherMetadata;
    }

    public ActivityMatcherMetadata getActivityMatcherMetadata() {
        return activityMatcherMetadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DetectionMetadata that = (DetectionMetadata) o;

        // The primitive fields are checked first because they are cheap. Double.compare makes NaN
        // equal to itself, matching the doubleToLongBits hash.
        if (Double.compare(that.confidence, confidence) != 0) return false;
        if (environment != that.environment) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        // Each nested result is equal either by its own equals or because both sides are null. Any
        // other mix returns false.
        if (wifiMatcherMetadata != null ? !wifiMatcherMetadata.equals(that.wifiMatcherMetadata) : that.wifiMatcherMetadata != null)
            return false;
        if (gpsMatcherMetadata != null ? !gpsMatcherMetadata.equals(that.gpsMatcherMetadata) : that.gpsMatcherMetadata != null)
            return false;
        if (networkMatcherMetadata != null ? !networkMatcherMetadata.equals(that.networkMatcherMetadata) : that.networkMatcherMetadata != null)
            return false;
        return activityMatcherMetadata != null ? activityMatcherMetadata.equals(that.activityMatcherMetadata) : that.activityMatcherMetadata == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Fields are folded in declaration order, each step multiplying the running result by 31.
        // A null field adds 0, so a detection with every field unset hashes from 0 and the
        // confidence bits of 0.0.
        result = state != null ? state.hashCode() : 0;
        temp = Double.doubleToLongBits(confidence);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + environment;
        result = 31 * result + (wifiMatcherMetadata != null ? wifiMatcherMetadata.hashCode() : 0);
        result = 31 * result + (gpsMatcherMetadata != null ? gpsMatcherMetadata.hashCode() : 0);
        result = 31 * result + (networkMatcherMetadata != null ? networkMatcherMetadata.hashCode() : 0);
        result = 31 * result + (activityMatcherMetadata != null ? activityMatcherMetadata.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "DetectionMetadata{" +
                "state='" + state + '\'' +
                ", confidence=" + confidence +
                ", environment=" + environment +
                ", wifiMatcherMetadata=" + wifiMatcherMetadata +
                ", gpsMatcherMetadata=" + gpsMatcherMetadata +
                ", networkMatcherMetadata=" + networkMatcherMetadata +
                ", activityMatcherMetadata=" + activityMatcherMetadata +
                '}';
    }

    public static class Builder {

        private String state;
        private double confidence;
        /**
         * Explicitly 0, the same as the Java default, so an unset environment reads as 0.
         */
        private int environment = 0;
        private WifiMatcherMetadata wifiMatcherMetadata;
        private GpsMatcherMetadata gpsMatcherMetadata;
        private NetworkMatcherMetadata networkMatcherMetadata;
        private ActivityMatcherMetadata activityMatcherMetadata;

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setConfidence(double confidence) {
            this.confidence = confidence;
            return this;
        }

        public Builder setEnvironment(int environment) {
            this.environment = environment;
            return this;
        }

        public Builder setWifiMatcherMetadata(WifiMatcherMetadata wifiMatcherMetadata) {
            this.wifiMatcherMetadata = wifiMatcherMetadata;
            return this;
        }

        public Builder setGpsMatcherMetadata(GpsMatcherMetadata gpsMatcherMetadata) {
            this.gpsMatcherMetadata = gpsMatcherMetadata;
            return this;
        }

        public Builder setNetworkMatcherMetadata(NetworkMatcherMetadata networkMatcherMetadata) {
            this.networkMatcherMetadata = networkMatcherMetadata;
            return this;
        }

        public Builder setActivityMatcherMetadata(ActivityMatcherMetadata activityMatcherMetadata) {
            this.activityMatcherMetadata = activityMatcherMetadata;
            return this;
        }

        /**
         * No validation is done, so state and every matcher result may be null in the built
         * object.
         */
        public DetectionMetadata build() {
            return new DetectionMetadata(this);
        }

    }
}
