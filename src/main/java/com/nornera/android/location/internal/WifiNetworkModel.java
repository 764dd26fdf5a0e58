/*
 * Carries a network's two strings between WifiNetwork and JSON. WifiNetworkJson reads into and
 * writes out of the fields directly, and toWifiNetwork rebuilds the value object from them.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * JSON-storable form of WifiNetwork as a name and value pair.
 */
public class WifiNetworkModel
    implements JsonConvertible
{

    /**
     * Package-private so that WifiNetworkJson, in this package, can set and read them.
     */
    String name;
    String value;

    public WifiNetworkModel() {}

    public WifiNetworkModel(@NonNull JSONObject json) throws SerializationException {
        // Fields start as null and are filled by parseFromJSON. Any SerializationException passes
        // out of the constructor.
        this();

        parseFromJSON(json);
    }

    /**
     * Copies name and value as they are, nulls included; toWifiNetwork passes them back
     * unchanged.
     */
    public WifiNetworkModel(@NonNull WifiNetwork network) {
        name = network.getName();
        value = network.getValue();
    }

    public WifiNetwork toWifiNetwork() {
        return new WifiNetwork(name, value);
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
