/*
 * Records one activity reading as an immutable value: an int activity type, an int confidence and
 * a timestamp. It is created through the nested Builder, and equals, hashCode and toString use all
 * three fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class ActivityScan {

    private int activityType;
    private int confidence;
    private long timestamp;

    private ActivityScan(Builder builder) {
        this.activityType = builder.activityType;
        this.confidence = builder.confidence;
        this.timestamp = builder.timestamp;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityScan that = (ActivityScan) o;

        // Only primitives are compared, so no null checks are needed.
        if (activityType != that.activityType) return false;
        if (confidence != that.confidence) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        // Starts from the activity type and folds in each later field times 31. For example, type
        // 1, confidence 2 and timestamp 0 give 31*1 + 2 = 33, then 33*31 + 0 = 1023.
        int result = activityType;
        result = 31 * result + confidence;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ActivityScan{" +
                "activityType=" + activityType +
                ", confidence=" + confidence +
                ", timestamp=" + timestamp +
                '}';
    }

    public static class Builder {

        /**
         * These defaults apply when the matching setter is not called. The timestamp has no
         * default and stays 0.
         */
        private int activityType = 4;
        private int confidence = 90;
        private long timestamp;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setConfidence(int confidence) {
            this.confidence = confidence;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Performs no range check on type, confidence or timestamp.
         */
        public ActivityScan build() {
            return new ActivityScan(this);
        }
    }
}
