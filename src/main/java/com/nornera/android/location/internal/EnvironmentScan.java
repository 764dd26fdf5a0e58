/*
 * Records an int environment state and the time it was read as an immutable value. It is built
 * through the nested Builder, and equals and hashCode use both fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class EnvironmentScan {

    private int environmentState;
    private long timestamp;

    private EnvironmentScan(Builder builder) {
        this.environmentState = builder.environmentState;
        this.timestamp = builder.timestamp;
    }

    public int getEnvironmentState() {
        return environmentState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnvironmentScan that = (EnvironmentScan) o;

        // Both fields are primitives, so the comparison needs no null handling.
        if (environmentState != that.environmentState) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        // Example: state 2 and timestamp 5 give 5 ^ (5 >>> 32) = 5, then 31*2 + 5 = 67.
        int result = environmentState;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "EnvironmentScan{" +
                "environmentState=" + environmentState +
                ", timestamp=" + timestamp +
                '}';
    }

    public static class Builder {

        /**
         * An unset state reads as 0 and an unset timestamp as 0, and build does not check either.
         */
        private int environmentState = 0;
        private long timestamp;

        public Builder setEnvironmentState(int environmentState) {
            this.environmentState = environmentState;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EnvironmentScan build() {
            return new EnvironmentScan(this);
        }

    }
}
