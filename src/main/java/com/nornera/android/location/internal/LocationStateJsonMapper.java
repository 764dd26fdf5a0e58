/*
 * Converts the two provider flags of a LocationStateSerializer to and from a JSONObject, wrapping
 * any JSONException in a SerializationException that keeps the cause.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class LocationStateJsonMapper
{

    public static JSONObject toJson(LocationStateSerializer model) throws
                                                                   SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            // These keys match the ones LocationStateSerializer uses in its report map.
            json.put("gps_provider_enabled", model.gpsProviderEnabled);
            json.put("network_provider_enabled", model.networkProviderEnabled);
            return json;
        }
        catch (JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(LocationStateSerializer model, JSONObject json) throws
                                                                            SerializationException
    {
        try
        {
            // A missing or JSON-null key leaves the field as it was, false on a new serializer. A
            // value that getBoolean cannot read as a boolean or a "true"/"false" string, such as a
            // number, raises the wrapped exception.
            if (!json.isNull("gps_provider_enabled"))
            {
                model.gpsProviderEnabled = json.getBoolean("gps_provider_enabled");
            }
            if (!json.isNull("network_provider_enabled"))
            {
                model.networkProviderEnabled = json.getBoolean("network_provider_enabled");
            }
        }
        catch (JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
