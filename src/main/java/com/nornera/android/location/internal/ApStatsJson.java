/*
 * Converts ApStats to and from JSON under snake_case keys, nesting the two optional RangeConfig
 * members as sub-objects through their own JsonConvertible methods. Each JSONException is rethrown
 * as a SerializationException that keeps the original message and cause.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApStatsJson
{

    /**
     * The six threshold fields are always written. The outdoor and indoor ranges are written only
     * when set, so a null range leaves its key out rather than storing JSON null.
     */
    public static JSONObject toJson(ApStats from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("first_ap_number", from.firstAccessPointsNumberThreshold);
            json.put("second_ap_number", from.secondAccessPointsNumberThreshold);
            json.put("first_order_aps", from.minimumFirstOrderAccessPoints);
            json.put("second_order_aps", from.minimumSecondOrderAccessPoints);
            json.put("first_ap_avg_level", from.firstAccessPointsAverageThreshold);
            json.put("second_ap_avg_level", from.secondAccessPointsAverageThreshold);
            if(from.outdoorRange != null)
            {
                json.put("outdoor_range", from.outdoorRange.parseToJSON());
            }
            if(from.indoorRange != null)
            {
                json.put("indoor_range", from.indoorRange.parseToJSON());
            }
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Updates the given instance in place. A key that is absent or JSON null leaves that field at
     * its current value, so values already set in ApStats survive partial input. A value getInt
     * cannot read, e.g. "first_ap_number": "x", throws and skips the remaining keys, while fields
     * read before it are already changed.
     */
    public static void fromJson(ApStats to, JSONObject json) throws SerializationException
    {
        try
        {
            if(!json.isNull("first_ap_number"))
            {
                to.firstAccessPointsNumberThreshold = json.getInt("first_ap_number");
            }
            if(!json.isNull("second_ap_number"))
            {
                to.secondAccessPointsNumberThreshold = json.getInt("second_ap_number");
            }
            if(!json.isNull("first_order_aps"))
            {
                to.minimumFirstOrderAccessPoints = json.getInt("first_order_aps");
            }
            if(!json.isNull("second_order_aps"))
            {
                to.minimumSecondOrderAccessPoints = json.getInt("second_order_aps");
            }
            if(!json.isNull("first_ap_avg_level"))
            {
                to.firstAccessPointsAverageThreshold = json.getDouble("first_ap_avg_level");
            }
            if(!json.isNull("second_ap_avg_level"))
            {
                to.secondAccessPointsAverageThreshold = json.getDouble("second_ap_avg_level");
            }
            if(!json.isNull("outdoor_range"))
            {
                // A present range replaces any existing one with a fresh RangeConfig, so a bound
                // missing from the nested object becomes 0 rather than keeping the old value.
                to.outdoorRange = new RangeConfig();
                to.outdoorRange.parseFromJSON(json.getJSONObject("outdoor_range"));
            }
            if(!json.isNull("indoor_range"))
            {
                to.indoorRange = new RangeConfig();
                to.indoorRange.parseFromJSON(json.getJSONObject("indoor_range"));
            }
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
