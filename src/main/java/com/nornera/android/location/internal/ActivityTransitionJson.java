/*
 * Writes and reads an ActivityTransition's two string fields under the keys "activity_type" and
 * "transition_type", and wraps any JSONException in a SerializationException.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

/**
 * ActivityTransition json implementation helper.
 */
public final class ActivityTransitionJson
{
	public static JSONObject toJson(ActivityTransition activityTransition) throws SerializationException
	{
		try
		{
			JSONObject json = new JSONObject();
			// A null field removes the key instead of storing JSON null, so the output simply
			// lacks it.
			json.put("activity_type", activityTransition.activityType);
			json.put("transition_type", activityTransition.transitionType);

			return json;
		}
		catch(JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(ActivityTransition activityTransition, JSONObject json) throws SerializationException
	{
		try
		{
			// isNull is true for a missing key as well as for JSON null, so either case keeps the
			// field's current value.
			if(!json.isNull("activity_type"))
			{
				activityTransition.activityType = json.getString("activity_type");
			}

			if(!json.isNull("transition_type"))
			{
				activityTransition.transitionType = json.getString("transition_type");
			}
		}
		catch(JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
