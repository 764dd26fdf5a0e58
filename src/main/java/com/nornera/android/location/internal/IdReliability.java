/*
 * Holds an id and a reliability string read from JSON and passes both JSON directions to
 * IdReliabilityJson. toModel turns it into a Label, with the reliability text converted by
 * ReliabilityParser.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class IdReliability implements JsonConvertible
{
	String id;
	String reliability;

	Label toModel()
	{
		return new Label.LabelBuilder()
				.withId(id)
				.withReliability(ReliabilityParser.parseReliability(reliability))
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		IdReliabilityJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return IdReliabilityJson.parseToJSON(this);
	}
}
