/*
 * Tag and reliability string of a user context as read from JSON. toModel builds a UserContext
 * with the reliability converted by ReliabilityParser, and TagReliabilityJson handles both JSON
 * directions.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class TagReliability implements JsonConvertible
{
	String tag;
	String reliability;

	UserContext toModel()
	{
		return new UserContext.UserContextBuilder()
				.withTag(tag)
				.withReliability(ReliabilityParser.parseReliability(reliability))
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		TagReliabilityJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return TagReliabilityJson.parseToJSON(this);
	}
}
