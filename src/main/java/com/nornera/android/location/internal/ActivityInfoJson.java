/*
 * Converts an ActivityInfo to and from a flat JSON object keyed activity_type, activity_confidence
 * and activity_score, and wraps any JSONException in a SerializationException. fromJson fills the
 * instance it is given rather than creating one, so call it on an object built with the
 * no-argument constructor, or on one whose values may be overwritten.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityInfoJson
{
    public static JSONObject toJson( ActivityInfo activityInfo ) throws com.nornera.android.core.private_.SerializationException{
        try {
            JSONObject result = new JSONObject();

            // With org.json, putting a null value removes the key, so a null type or confidence is
            // left out of the result rather than written as JSON null.
            result.put("activity_type", activityInfo.activityType);
            result.put("activity_confidence", activityInfo.activityConfidence);
            // A NaN or infinite score makes put throw, which surfaces as a SerializationException.
            result.put("activity_score", activityInfo.activityScore);

            return result;
        }
        catch( JSONException e ){
            throw new com.nornera.android.core.private_.SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    public static void fromJson( ActivityInfo activityInfo, JSONObject recordData )
            throws com.nornera.android.core.private_.SerializationException{
        try {
            // isNull is true both for a missing key and for JSON null, so absent values leave the
            // field as it was rather than clearing it.
            if (!recordData.isNull("activity_type"))
            {
                activityInfo.activityType = recordData.getString("activity_type");
            }

            if (!recordData.isNull("activity_confidence"))
            {
                activityInfo.activityConfidence = recordData.getInt("activity_confidence");
            }

            if (!recordData.isNull("activity_score"))
            {
                activityInfo.activityScore = recordData.getDouble("activity_score");
            }
        }catch( JSONException e ){
            throw new com.nornera.android.core.private_.SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
