/*
 * Reads and writes the two FingerprintConfig durations as JSON longs, wrapping any JSONException
 * in a SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FingerprintConfigJson
{

    public static JSONObject toJson(FingerprintConfig from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            // A Long argument selects JSONObject.put(String, Object), which removes the key when
            // the value is null, so unset fields are left out instead of written as JSON null.
            json.put("max_age_recent_scan", from.maxAgeRecentScan);
            json.put("fingerprint_interval", from.fingerprintInterval);
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(FingerprintConfig to, JSONObject json) throws SerializationException
    {
        try
        {
            // Absent or JSON null keys keep the current field value; a value getLong cannot coerce
            // throws and is rethrown as a SerializationException.
            if(!json.isNull("max_age_recent_scan"))
            {
                to.maxAgeRecentScan = json.getLong("max_age_recent_scan");
            }
            if(!json.isNull("fingerprint_interval"))
            {
                to.fingerprintInterval = json.getLong("fingerprint_interval");
            }
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
