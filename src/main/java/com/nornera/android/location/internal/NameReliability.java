/*
 * Name and reliability string of a store chain as read from JSON. toModel builds a StoreChain
 * after converting the reliability through ReliabilityParser, and both JSON methods hand off to
 * NameReliabilityJson.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class NameReliability implements JsonConvertible
{
	String name;
	String reliability;

	StoreChain toModel()
	{
		return new StoreChain.StoreChainBuilder()
				.withName(name)
				.withReliability(ReliabilityParser.parseReliability(reliability))
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		NameReliabilityJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return NameReliabilityJson.parseToJSON(this);
	}
}
