/*
 * Maps each LocalizationConfig field to one JSON key and back, wrapping each JSONException in a
 * SerializationException that keeps its message.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizationConfigJson
{

    public static JSONObject toJson(LocalizationConfig from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            // Every value here is boxed, so put(String, Object) is chosen and a null field removes
            // its key rather than storing JSON null; a config with nothing set yields {}.
            json.put("min_localization_refresh_interval", from.minLocalizationRefreshInterval);
            // The key is spelled "ce_location_refresh_inter" and fromJson reads the same spelling,
            // so the two must change together.
            json.put("ce_location_refresh_inter", from.ceLocationRefreshInterval);
            json.put("localization_timeout", from.localizationTimeout);
            json.put("foreground_refresh_enabled", from.foregroundRefreshEnabled);
            json.put("foreground_refresh_interval", from.foregroundRefreshInterval);
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(LocalizationConfig to, JSONObject json) throws SerializationException
    {
        try
        {
            // Keys that are absent or JSON null leave the field untouched. A
            // foreground_refresh_enabled value that getBoolean cannot read, such as 1, throws and
            // stops the fields after it from being read.
            if(!json.isNull("min_localization_refresh_interval"))
            {
                to.minLocalizationRefreshInterval = json.getLong("min_localization_refresh_interval");
            }
            if(!json.isNull("ce_location_refresh_inter"))
            {
                to.ceLocationRefreshInterval = json.getLong("ce_location_refresh_inter");
            }
            if(!json.isNull("localization_timeout"))
            {
                to.localizationTimeout = json.getLong("localization_timeout");
            }
            if(!json.isNull("foreground_refresh_enabled"))
            {
                to.foregroundRefreshEnabled = json.getBoolean("foreground_refresh_enabled");
            }
            if(!json.isNull("foreground_refresh_interval"))
            {
                to.foregroundRefreshInterval = json.getLong("foreground_refresh_interval");
            }
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
