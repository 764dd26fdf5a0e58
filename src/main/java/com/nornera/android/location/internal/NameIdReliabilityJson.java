/*
 * Converts the three string fields of a NameIdReliability to the "name", "id" and "reliability"
 * keys and back. A JSONException is rethrown as SerializationException carrying the cause.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link NameIdReliability}
 *
 */
public final class NameIdReliabilityJson {
    public static JSONObject parseToJSON(NameIdReliability model) throws SerializationException {
        JSONObject json = null;

        try {
            json = new JSONObject();
            // Null fields produce no key, because put with null removes the mapping in org.json.
            json.put("name", model.name);
            json.put("id", model.id);
            json.put("reliability", model.reliability);
        } catch (JSONException e) {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }

        return json;
    }

    public static void fromJson(NameIdReliability model, JSONObject json) throws SerializationException {
        try {
            // Keys that are absent or JSON null keep the model's existing value, so parsing into a
            // reused instance can mix old and new data.
            if (!json.isNull("name")) model.name = json.getString("name");
            if (!json.isNull("id")) model.id = json.getString("id");
            if (!json.isNull("reliability")) model.reliability = json.getString("reliability");
        } catch (JSONException e) {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
