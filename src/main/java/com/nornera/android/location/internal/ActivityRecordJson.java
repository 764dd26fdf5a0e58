/*
 * Converts an ActivityRecord to and from a flat JSON object keyed activity_type,
 * activity_confidence and activity_ts, and wraps any JSONException in a SerializationException.
 * fromJson fills the instance it is given.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRecordJson
{
    public static JSONObject toJson( ActivityRecord activityRecord ) throws com.nornera.android.core.private_.SerializationException{
        try {
            JSONObject result = new JSONObject();

            // A null type is dropped from the output, because org.json removes a key whose value
            // is null.
            result.put("activity_type", activityRecord.activityType);
            result.put("activity_confidence", activityRecord.activityConfidence);
            result.put("activity_ts", activityRecord.activityTs);

            return result;
        }
        catch( JSONException e ){
            throw new com.nornera.android.core.private_.SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    public static void fromJson( ActivityRecord activityRecord, JSONObject recordData )
            throws com.nornera.android.core.private_.SerializationException{
        try {
            // Missing or null keys leave the fields untouched. On a fresh instance that means
            // confidence 0, timestamp 0 and a null type, which toActivity later maps to code 4.
            if (!recordData.isNull("activity_type"))
            {
                activityRecord.activityType = recordData.getString("activity_type");
            }

            if (!recordData.isNull("activity_confidence"))
            {
                activityRecord.activityConfidence = recordData.getInt("activity_confidence");
            }

            if (!recordData.isNull("activity_ts"))
            {
                // The timestamp is read as a long, so large values keep their precision.
                activityRecord.activityTs = recordData.getLong("activity_ts");
            }
        }catch( JSONException e ){
            throw new com.nornera.android.core.private_.SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
