/*
 * Converts a WifiNetworkModel to and from a JSONObject, storing name under bssid and value under
 * ssid. Any JSONException is wrapped in a SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiNetworkJson
{
    public static JSONObject toJson(WifiNetworkModel networkModel) throws SerializationException
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("bssid", networkModel.name);
            object.put("ssid", networkModel.value);
            return object;
        }
        catch (JSONException e)
        {
            // The JSONException is kept as the cause.
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(WifiNetworkModel networkModel, JSONObject jsonObject) throws SerializationException
    {
        try
        {
            // Keys that are absent or JSON null leave the model's current value untouched, so a
            // partial object only overwrites what it carries.
            if (!jsonObject.isNull("bssid"))
                networkModel.name = jsonObject.getString("bssid");

            if (!jsonObject.isNull("ssid"))
                networkModel.value = jsonObject.getString("ssid");
        }
        catch (JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
