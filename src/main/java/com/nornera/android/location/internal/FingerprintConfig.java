/*
 * Holds the two optional fingerprint-generator durations parsed from configuration and turns them
 * into a FingerprintGeneratorConfig through its builder; JSON conversion is delegated to
 * FingerprintConfigJson, which reads and writes these fields directly.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class FingerprintConfig implements JsonConvertible
{
    /**
     * Boxed so that null marks a value not given in the JSON; both are handed to the builder as
     * is.
     */
    Long maxAgeRecentScan;
    Long fingerprintInterval;

    public FingerprintGeneratorConfig build()
    {
        return new FingerprintGeneratorConfig.Builder()
                .setMaxAgeRecentScan(maxAgeRecentScan)
                .setFingerprintInterval(fingerprintInterval)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        FingerprintConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return FingerprintConfigJson.toJson(this);
    }
}
