/*
 * Latitude, longitude and accuracy from a JSON location. toLocationFix wraps them in a LocationFix
 * tagged with the "network" provider, and JSON conversion is delegated to NetworkLocationJson.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class NetworkLocation implements JsonConvertible
{
	/**
	 * The primitives default to 0 when the JSON lacks their keys, and toLocationFix then reports
	 * coordinates 0, 0.
	 */
	double latitude;
	double longitude;
	float accuracy;

	public LocationFix toLocationFix()
	{
		return new LocationFix.GpsFixBuilder()
				.setProvider("network")
				.setLatitude(latitude)
				.setLongitude(longitude)
				.setAccuracy(accuracy)
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		NetworkLocationJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return NetworkLocationJson.parseToJSON(this);
	}
}
