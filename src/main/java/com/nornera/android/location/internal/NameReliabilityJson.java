/*
 * Serializes a NameReliability as "name" and "reliability" keys and fills one back from them,
 * turning JSONException into SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link NameReliability}
 *
 */
public final class NameReliabilityJson
{
	public static JSONObject parseToJSON(NameReliability model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			// A null name or reliability leaves that key out of the object, since org.json removes
			// a key that is put with null.
			json.put("name", model.name);
			json.put("reliability", model.reliability);
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(NameReliability model, JSONObject json) throws SerializationException
	{
		try
		{
			// Only keys that are present and not null overwrite the fields.
			if (!json.isNull("name")) model.name = json.getString("name");
			if (!json.isNull("reliability")) model.reliability = json.getString("reliability");
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
