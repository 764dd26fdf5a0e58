/*
 * Stores one activity reading as a type name, a confidence and a timestamp. It is built from an
 * ActivityScan by turning the scan's numeric type code into a name, and it rebuilds an
 * ActivityScan by turning the name back into a code. JSON conversion in both directions goes to
 * ActivityRecordJson.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ActivityRecord implements com.nornera.android.core.private_.JsonConvertible
{
    String activityType;

    int activityConfidence;

    long activityTs;

    public ActivityRecord(){}

    public ActivityRecord( @NonNull ActivityScan activity ){
        // The scan's integer code is stored as a name, so a code missing from getActivityName's
        // table is saved as "unknown". For example, 6 becomes "unknown" and comes back as 4.
        this.activityType = getActivityName( activity.getActivityType() );
        this.activityConfidence = activity.getConfidence();
        this.activityTs = activity.getTimestamp();
    }

    public ActivityScan toActivity(){
        return new ActivityScan.Builder()
                .setActivityType(getActivityCode(activityType))
                .setConfidence(activityConfidence)
                .setTimestamp( activityTs )
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws com.nornera.android.core.private_.SerializationException {
        ActivityRecordJson.fromJson( this, json );
    }

    @Override
    public JSONObject parseToJSON() throws com.nornera.android.core.private_.SerializationException {
        return ActivityRecordJson.toJson( this );
    }

    /**
     * Codes 4 and 6 have no case and fall to "unknown", like any other unlisted value.
     */
    public static String getActivityName(int code) {
        switch (code) {
            case 0: return "in_vehicle";
            case 1: return "on_bicycle";
            case 2: return "on_foot";
            case 3: return "still";
            case 5: return "tilting";
            case 7: return "walking";
            case 8: return "running";
            default: return "unknown";
        }
    }

    /**
     * Inverse of getActivityName: null, "unknown" and any unrecognised string all give 4. For
     * example, "walking" gives 7 and "Walking" gives 4, because the match is case-sensitive.
     */
    public static int getActivityCode(String str) {
        if (str == null) return 4; //unknown
        switch (str) {
            case "in_vehicle": return 0;
            case "on_bicycle": return 1;
            case "on_foot": return 2;
            case "still": return 3;
            case "unknown": return 4;
            case "tilting": return 5;
            case "walking": return 7;
            case "running": return 8;
            default: return 4;
        }
    }
}
