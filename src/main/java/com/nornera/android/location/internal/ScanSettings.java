package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * The "scan" section of the location settings, kept as the server sent it.
 */
public class ScanSettings implements JsonConvertible
{
    private JSONObject json = new JSONObject();

    public LocationConfig2 build()
    {
        return new LocationConfig2();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        this.json = json;
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return json;
    }
}
