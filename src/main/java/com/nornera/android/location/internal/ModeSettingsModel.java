package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * JSON-storable form of ModeSettings as a name and value pair.
 */
public class ModeSettingsModel
    implements JsonConvertible
{

    String name;
    String value;

    public ModeSettingsModel() {}

    public ModeSettingsModel(@NonNull JSONObject json) throws SerializationException {
        this();

        parseFromJSON(json);
    }

    /**
     * Copies name and value as they are, nulls included; toModeSettings passes them back
     * unchanged.
     */
    public ModeSettingsModel(@NonNull ModeSettings modeSettings) {
        name = modeSettings.getName();
        value = modeSettings.getValue();
    }

    public ModeSettings toModeSettings() {
        return new ModeSettings(name, value);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException {
        WifiNetworkJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException {
        return WifiNetworkJson.toJson(this);
    }
}
