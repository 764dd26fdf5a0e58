/*
 * Name, id and reliability string of a place as carried in JSON. JSON conversion goes through
 * NameIdReliabilityJson, and toModel builds a Place with the reliability parsed by
 * ReliabilityParser.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class NameIdReliability implements JsonConvertible
{

	String name;
	String id;
	String reliability;

	Place toModel()
	{
		return new Place.PlaceBuilder()
				.withName(name)
				.withId(id)
				.withReliability(ReliabilityParser.parseReliability(reliability))
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{

		NameIdReliabilityJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return NameIdReliabilityJson.parseToJSON(this);
	}
}
