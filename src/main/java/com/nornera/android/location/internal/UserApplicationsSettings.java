package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * The "ua" section of the location settings, kept as the server sent it.
 */
public class UserApplicationsSettings implements JsonConvertible
{
    private JSONObject json = new JSONObject();

    public UserApplicationsConfig build()
    {
        return new UserApplicationsConfig();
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
