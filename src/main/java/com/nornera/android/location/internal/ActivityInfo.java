/*
 * Holds an activity type, a confidence and a score copied from an ActivityMatcherMetadata, and can
 * rebuild one through its Builder. JSON conversion in both directions goes to ActivityInfoJson,
 * which reads and writes the package-private fields directly.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ActivityInfo implements com.nornera.android.core.private_.JsonConvertible
{
    String activityType;

    /**
     * Boxed, so it stays null after the no-argument constructor when the JSON has no confidence
     * value.
     */
    Integer activityConfidence;

    double activityScore;

    public ActivityInfo(){}

    public ActivityInfo( @NonNull ActivityMatcherMetadata activity ){
        this.activityType = activity.getActivityType();
        this.activityScore = activity.getScore();
        this.activityConfidence = activity.getActivityConfidence();
    }

    public ActivityMatcherMetadata toActivity(){
        return new ActivityMatcherMetadata.Builder()
                .setActivityType(activityType)
                .setActivityConfidence(activityConfidence)
                .setScore(activityScore)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws com.nornera.android.core.private_.SerializationException {
        ActivityInfoJson.fromJson( this, json );
    }

    @Override
    public JSONObject parseToJSON() throws com.nornera.android.core.private_.SerializationException {
        return ActivityInfoJson.toJson( this );
    }
}
