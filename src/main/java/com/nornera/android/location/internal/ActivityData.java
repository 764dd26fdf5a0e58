/*
 * Turns one detected activity into a flat, string-keyed record. The constructor copies the
 * timestamp, the Play Services activity type code and the confidence from an
 * ActivityDetectedEvent, and toMap emits them with the type code replaced by a readable name.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityData
{
    private long timestamp;
    private int activityType;
    private int confidence;

    /**
     * Copies the three primitive values once, so later changes to the event are not seen here; the
     * event and its detected activity must not be null.
     */
    public ActivityData(@NonNull ActivityDetectedEvent activityEvent)
    {
        DetectedActivity detectedActivity = activityEvent.getDetectedActivity();
        this.timestamp = activityEvent.getTimestamp();
        this.activityType = detectedActivity.getType();
        this.confidence = detectedActivity.getConfidence();
    }

    public Map<String, Serializable> toMap() {
        Map<String, Serializable> activityMap = new HashMap<>();

        // Confidence and timestamp are autoboxed to Integer and Long, which fit the Serializable
        // value type of the map.
        activityMap.put("activity_type", activityTypeName(activityType));
        activityMap.put("activity_confidence", confidence);
        activityMap.put("activity_ts", timestamp);
        return activityMap;
    }

    // Maps the activity type code to its name
    private String activityTypeName(int code){
        // Only the seven listed codes get names; 4, 6 or any other code falls through to
        // "unknown".
        switch (code)
        {
            case 0:
                return "in_vehicle";
            case 1:
                return "on_bicycle";
            case 2:
                return "on_foot";
            case 7:
                return "walking";
            case 5:
                return "tilting";
            case 8:
                return "running";
            case 3:
                return "still";
            default:
                return "unknown";
        }
    }
}
