/*
 * Pairs one Google Play services DetectedActivity with a long timestamp as an Event. Both values
 * are set only by the constructor, and equality, hashing and the string form use both.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.common.private_.Event;

/**
 * Wrapper class that holds the relevant information to represent a {@link DetectedActivity} event.
 */
public class ActivityDetectedEvent implements Event {

    @NonNull
    private DetectedActivity detectedActivity;

    private long timestamp;

    public ActivityDetectedEvent(@NonNull DetectedActivity detectedActivity, long timestamp) {
        this.detectedActivity = detectedActivity;
        this.timestamp = timestamp;
    }

    @NonNull
    public DetectedActivity getDetectedActivity() {
        return detectedActivity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Two events are equal only when the timestamps match and the activities are equal by
     * DetectedActivity.equals. Classes are compared exactly, so a subclass instance never equals a
     * base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityDetectedEvent that = (ActivityDetectedEvent) o;

        if (timestamp != that.timestamp) return false;
        return detectedActivity.equals(that.detectedActivity);

    }

    /**
     * Folds the 64-bit timestamp into an int by XOR of its high and low halves, the same mix
     * Long.hashCode uses.
     */
    @Override
    public int hashCode() {
        int result = detectedActivity.hashCode();
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ActivityDetectedEvent{" +
                "detectedActivity=" + detectedActivity +
                ", timestamp=" + timestamp +
                '}';
    }

}
