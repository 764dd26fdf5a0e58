/*
 * Maps VisitLocationParamsJson fields to and from the keys "latitude", "longitude" and
 * "mocked_location", and wraps any JSONException in a SerializationException.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

/**
 * VisitLocationParamsJson json implementation helper.
 */
public final class VisitLocationParamsJsonHelper
{
	public static JSONObject toJson(VisitLocationParamsJson location) throws SerializationException
	{
		try
		{
			JSONObject json = new JSONObject();
			// A NaN or infinite coordinate makes put throw JSONException, which surfaces as
			// SerializationException.
			json.put("latitude", location.latitude);
			json.put("longitude", location.longitude);
			// A null flag removes the key, so it is simply absent from the output.
			json.put("mocked_location", location.mockedLocation);

			return json;
		}
		catch(JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(VisitLocationParamsJson location, JSONObject json) throws SerializationException
	{
		try
		{
			// A missing or JSON-null key keeps the field's current value. A value of the wrong
			// type throws and stops the remaining reads.
			if(!json.isNull("latitude"))
			{
				location.latitude = json.getDouble("latitude");
			}

			if(!json.isNull("longitude"))
			{
				location.longitude = json.getDouble("longitude");
			}

			if(!json.isNull("mocked_location"))
			{
				location.mockedLocation = json.getBoolean("mocked_location");
			}
		}
		catch(JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
