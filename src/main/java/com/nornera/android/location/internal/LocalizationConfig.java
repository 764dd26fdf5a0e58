/*
 * Collects five optional localization-refresh settings from JSON and builds a
 * LocalizationRefreshConfig from them; serialization is delegated to LocalizationConfigJson, which
 * reads and writes these package-private fields directly.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class LocalizationConfig implements JsonConvertible
{
    /**
     * All boxed, so null means the key was missing or JSON null, and that null is passed to the
     * builder unchanged.
     */
    Long minLocalizationRefreshInterval;
    Long ceLocationRefreshInterval;
    Long localizationTimeout;
    Boolean foregroundRefreshEnabled;
    Long foregroundRefreshInterval;

    public LocalizationRefreshConfig build()
    {
        // The field ceLocationRefreshInterval goes to setCustomEventLocationRefreshInterval, and
        // its JSON key is "ce_location_refresh_inter".
        return new LocalizationRefreshConfig.Builder()
                .setMinLocalizationRefreshInterval(minLocalizationRefreshInterval)
                .setCustomEventLocationRefreshInterval(ceLocationRefreshInterval)
                .setLocalizationTimeout(localizationTimeout)
                .setForegroundRefreshEnabled(foregroundRefreshEnabled)
                .setForegroundRefreshInterval(foregroundRefreshInterval)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        LocalizationConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return LocalizationConfigJson.toJson(this);
    }
}
