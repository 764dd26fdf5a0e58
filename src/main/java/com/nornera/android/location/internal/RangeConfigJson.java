/*
 * Reads and writes RangeConfig's bounds under the JSON keys "min" and "max", wrapping
 * JSONException in SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RangeConfigJson
{
    public static JSONObject toJson(RangeConfig from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            // Both ints are always written, even when 0, so the output always carries both keys.
            json.put("min", from.minValue);
            json.put("max", from.maxValue);
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(RangeConfig to, JSONObject json) throws SerializationException
    {
        try
        {
            // A missing or JSON null bound keeps its current value; a decimal such as 2.7 is
            // truncated to 2 by getInt.
            if(!json.isNull("min"))
            {
                to.minValue = json.getInt("min");
            }
            if(!json.isNull("max"))
            {
                to.maxValue = json.getInt("max");
            }
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
