/*
 * Holds an integer min/max pair read from JSON and converts it to a ValueRange; serialization goes
 * through RangeConfigJson.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.private_.ValueRange;

import org.json.JSONObject;

public class RangeConfig implements JsonConvertible
{
    /**
     * Both default to 0, so JSON with only "max": 10 yields min 0, max 10.
     */
    int minValue;
    int maxValue;

    public ValueRange toRange()
    {
        return ValueRange.of(minValue, maxValue);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        RangeConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return RangeConfigJson.toJson(this);
    }
}
