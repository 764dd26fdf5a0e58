/*
 * Turns a JSON object holding a "results" array into ResultItems, then into VisitResults. The
 * items are kept in the results field, so parsing has to run before conversion.
 * parseDetectionEvents does both in that order.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the result items read from JSON and turns them into VisitResults.
 */
public class ResultsData implements JsonConvertible
{

	Set<ResultItem> results;

	/**
	 * Returns null if results is still unset after parsing, for example when a fresh instance gets
	 * JSON without a "results" key. A present but empty array gives an empty set.
	 */
	@Nullable
	public Set<VisitResult> parseDetectionEvents(@NonNull JSONObject json) throws SerializationException
	{
		parseFromJSON(json);
		return toDetectionEvents();
	}

	private Set<VisitResult> toDetectionEvents()
	{

		Set<VisitResult> detectionEvents = null;
		if (results != null)
		{
			detectionEvents = new HashSet<>();
			for (ResultItem resultItem : results)
			{
				// Collected in a HashSet, so equal VisitResults collapse into one.
				detectionEvents.add(resultItem.toDetectionEvent());
			}
		}

		return detectionEvents;
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		ResultsJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return ResultsJson.toJson(this);
	}
}
