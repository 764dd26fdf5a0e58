/*
 * Holds environment-detector thresholds as nullable fields filled from JSON by ApStatsJson, and
 * turns them into an EnvironmentDetectorConfig on demand. toConfig copies the six numeric
 * thresholds into the builder as they are, nulls included, and converts each range only when it
 * was supplied.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class ApStats implements JsonConvertible
{
	Integer firstAccessPointsNumberThreshold;
	Integer secondAccessPointsNumberThreshold;

	Integer minimumFirstOrderAccessPoints;
	Integer minimumSecondOrderAccessPoints;

	Double firstAccessPointsAverageThreshold;
	Double secondAccessPointsAverageThreshold;

	/**
	 * Optional range settings; each one is converted with RangeConfig.toRange only when it is
	 * non-null.
	 */
	RangeConfig outdoorRange;
	RangeConfig indoorRange;

	public EnvironmentDetectorConfig toConfig()
	{
		EnvironmentDetectorConfig.Builder builder = new EnvironmentDetectorConfig.Builder()
				.setFirstAccessPointsNumberThreshold(firstAccessPointsNumberThreshold)
				.setSecondAccessPointsNumberThreshold(secondAccessPointsNumberThreshold)
				.setMinimumFirstOrderAccessPoints(minimumFirstOrderAccessPoints)
				.setMinimumSecondOrderAccessPoints(minimumSecondOrderAccessPoints)
				.setFirstAccessPointsAverageThreshold(firstAccessPointsAverageThreshold)
				.setSecondAccessPointsAverageThreshold(secondAccessPointsAverageThreshold);

		// Skipping the setter for an absent range leaves the builder's own value in place instead
		// of passing it null.
		if(outdoorRange != null)
		{
			builder.setOutdoorRange(outdoorRange.toRange());
		}

		if(indoorRange != null)
		{
			builder.setIndoorRange(indoorRange.toRange());
		}
		return builder.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		ApStatsJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return ApStatsJson.toJson(this);
	}
}
