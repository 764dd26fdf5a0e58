/*
 * Writes and reads the "id" and "reliability" keys of an IdReliability, wrapping JSONException in
 * SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link IdReliability}
 *
 */
public final class IdReliabilityJson
{
	public static JSONObject parseToJSON(IdReliability model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			// A null field is not written as a key, because org.json's put with a null value
			// removes the mapping.
			json.put("id", model.id);
			json.put("reliability", model.reliability);
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(IdReliability model, JSONObject json) throws SerializationException
	{
		try
		{
			// Missing or JSON-null keys leave the field unchanged.
			if (!json.isNull("id")) model.id = json.getString("id");
			if (!json.isNull("reliability")) model.reliability = json.getString("reliability");
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
