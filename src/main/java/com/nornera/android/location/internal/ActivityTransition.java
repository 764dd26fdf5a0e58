/*
 * Converts an activity/transition pair between the integer codes carried by IntPair and the string
 * names stored in JSON. The IntPair constructor and toIntPair translate through the private lookup
 * methods. The JSON methods delegate to ActivityTransitionJson, which reads and writes the two
 * package-private fields directly.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class ActivityTransition implements JsonConvertible
{

	String activityType;
	String transitionType;

	public ActivityTransition()
	{
	}

	/**
	 * Codes outside the tables become "unknown" and "transition_exit". For example, activity code
	 * 5 yields "unknown", so a later toIntPair returns 4, not 5.
	 */
	public ActivityTransition(@NonNull IntPair intTuple)
	{
		activityType = toActivityString(intTuple.getFirst());
		transitionType = toTransitionString(intTuple.getSecond());
	}

	/**
	 * Both fields must be non-null here, because switching on a null String throws
	 * NullPointerException. Names that are not recognised map to 4 for the activity and 1 for the
	 * transition.
	 */
	public IntPair toIntPair()
	{
		return new IntPair(toActivityInt(activityType), toTransitionInt(transitionType));
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		ActivityTransitionJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return ActivityTransitionJson.toJson(this);
	}

	// region section: constants
	private int toTransitionInt(String transitionTypeString)
	{
		switch(transitionTypeString)
		{
			case "transition_enter":
			{
				return 0;
			}
			case "transition_exit":
				return 1;
		}

		return 1;
	}

	private String toTransitionString(int transitionTypeInt)
	{
		switch(transitionTypeInt)
		{
			case 0:
				return "transition_enter";
			case 1:
				return "transition_exit";
		}

		return "transition_exit";
	}

	private int toActivityInt(String activityTypeString)
	{
		// The codes are not contiguous: 5 and 6 have no name, so they only ever come back from
		// this method as 4.
		switch(activityTypeString)
		{
			case "in_vehicle":
			{
				return 0;
			}
			case "on_bicycle":
			{
				return 1;
			}
			case "on_foot":
			{
				return 2;
			}
			case "still":
			{
				return 3;
			}
			case "unknown":
			{
				return 4;
			}
			case "walking":
			{
				return 7;
			}
			case "running":
			{
				return 8;
			}
		}

		return 4;
	}

	private String toActivityString(int activityTypeInt)
	{
		switch(activityTypeInt)
		{
			case 0:
				return "in_vehicle";
			case 1:
				return "on_bicycle";
			case 2:
				return "on_foot";
			case 3:
				return "still";
			case 4:
				return "unknown";
			case 7:
				return "walking";
			case 8:
				return "running";
		}

		return "unknown";
	}
	// endregion
}
