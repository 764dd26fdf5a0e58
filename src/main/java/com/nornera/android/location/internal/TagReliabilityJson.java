/*
 * Maps a TagReliability to "tag" and "reliability" keys and back, turning JSONException into
 * SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link TagReliability}
 *
 */
public final class TagReliabilityJson
{
	public static JSONObject parseToJSON(TagReliability model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			// Null fields are left out, because org.json drops a key that is put with null.
			json.put("tag", model.tag);
			json.put("reliability", model.reliability);
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(TagReliability model, JSONObject json) throws SerializationException
	{
		try
		{
			// Keys that are absent or JSON null keep the current field values, so a reused
			// instance can hold values from an earlier parse.
			if (!json.isNull("tag")) model.tag = json.getString("tag");
			if (!json.isNull("reliability")) model.reliability = json.getString("reliability");
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
