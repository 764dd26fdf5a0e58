package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * The "vm" section of the location settings, kept as the server sent it: {"enabled": false} turns
 * visits off remotely.
 */
public class VisitsClientSettings implements JsonConvertible
{
    private JSONObject json = new JSONObject();

    public VisitsClientConfig build()
    {
        return new VisitsClientConfig(json.optBoolean("enabled", true));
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
