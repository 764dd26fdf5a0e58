/*
 * Writes the three coordinates as JSON numbers and reads them back, rethrowing any JSONException
 * as SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link NetworkLocation}
 *
 */
public final class NetworkLocationJson
{
	public static JSONObject parseToJSON(NetworkLocation model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			// Primitives are always written. put with a double throws for NaN or infinite values,
			// and that surfaces as SerializationException.
			json.put("latitude", model.latitude);
			json.put("longitude", model.longitude);
			// The float is widened to double, so 0.1f is written as 0.10000000149011612.
			json.put("accuracy", model.accuracy);
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(NetworkLocation model, JSONObject json) throws SerializationException
	{
		try
		{
			if (!json.isNull("latitude")) model.latitude = json.getDouble("latitude");
			if (!json.isNull("longitude")) model.longitude = json.getDouble("longitude");
			// Accuracy is read as a double and narrowed to float, so 12.345678901 becomes about
			// 12.345679.
			if (!json.isNull("accuracy")) model.accuracy = (float) json.getDouble("accuracy");
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
