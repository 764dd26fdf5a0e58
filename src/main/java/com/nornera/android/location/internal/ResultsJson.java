/*
 * Converts ResultsData to a JSON object with a "results" array and back, passing each element to
 * ResultItem's own JSON methods. A JSONException is rethrown as SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link ResultsData}
 *
 */
public final class ResultsJson
{
	public static JSONObject toJson(ResultsData model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			// A null set writes no key. Null items are skipped, so the array can be shorter than
			// the set.
			if (model.results != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (ResultItem item : model.results)
				{
					if (item != null)
					{
						jsonArray.put(item.parseToJSON());
					}
				}
				json.put("results", jsonArray);
			}
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(ResultsData model, JSONObject json) throws SerializationException
	{
		try
		{
			if (!json.isNull("results"))
			{
				// The set is replaced, not appended to. If "results" is present but is not an
				// array, the set stays empty.
				model.results = new HashSet<ResultItem>();
				JSONArray jsonArray = json.optJSONArray("results");
				if (jsonArray != null)
				{
					for (int i = 0; i < jsonArray.length(); ++i)
					{
						ResultItem element = new ResultItem();
						// getJSONObject throws for an element that is not an object, which stops
						// the parse and leaves results partly filled.
						element.parseFromJSON(jsonArray.getJSONObject(i));
						model.results.add(element);
					}
				}
			}
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
