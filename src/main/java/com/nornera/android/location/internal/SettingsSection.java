/*
 * Keeps the section's JSON exactly as parsed and returns that same object on output, so a section
 * goes back out as it came in. Subclasses read it through the protected field.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * A section of the location settings, kept as the server sent it; the subclass builds its config
 * from it.
 */
public abstract class SettingsSection implements JsonConvertible
{
    /**
     * Starts empty, so a subclass's build() on a section that was never parsed yields every
     * default.
     */
    protected JSONObject json = new JSONObject();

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
