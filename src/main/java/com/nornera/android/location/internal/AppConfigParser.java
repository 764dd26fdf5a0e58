/*
 * Wraps settings text in a SettingsSource. A JSONException propagates when the text is not one
 * JSON object, and callers decide what that means.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.SettingsSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings as the server sends them and as they are stored: one JSON object with a
 * section per SDK, such as {"location": {...}, "privacy": {...}}.
 */
public class AppConfigParser
{
    public SettingsSource parse(String settings) throws JSONException
    {
        return new SettingsSource(new JSONObject(settings));
    }
}
