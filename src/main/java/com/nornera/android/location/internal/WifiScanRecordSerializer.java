/*
 * Converts a WifiScanRecord to JSON with an "ap_measures" array, a "ts" timestamp and a
 * "five_ghz_band_supported" flag, and reads the same keys back. Any JSONException becomes
 * SerializationException.
 */
package com.nornera.android.location.internal;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class WifiScanRecordSerializer {

	public static JSONObject toJson(WifiScanRecord entity) throws SerializationException {
		try {
			JSONObject jsonData = new JSONObject();
			// A null list leaves the key out entirely, while an empty list is written as an empty
			// array. Null entries are skipped.
			if(entity.apMeasures != null) {
				JSONArray jsonArray = new JSONArray();
				for (ApMeasure apMeasure : entity.apMeasures) {
					if(apMeasure != null) {
						jsonArray.put(apMeasure.parseToJSON());
					}
				}
				jsonData.put("ap_measures", jsonArray);
			}
			jsonData.put("ts", entity.timestamp);
			// A null flag is left out, because org.json removes a key put with null.
			jsonData.put("five_ghz_band_supported", entity.fiveGhzBandSupported);
			return jsonData;
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(WifiScanRecord entity, JSONObject jsonData) throws SerializationException {
		try {
			if (!jsonData.isNull("ap_measures")) {
				// Replaces any existing list, so measures are never merged with earlier ones.
				entity.apMeasures = new Vector<>();
				// optJSONArray gives null when the value is not an array. In that case the list
				// stays empty instead of the parse failing.
				JSONArray jsonArray = jsonData.optJSONArray("ap_measures");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ApMeasure apMeasure = new ApMeasure();
						// getJSONObject throws when an element is not an object. The whole parse
						// then fails with SerializationException, and any measures already added
						// stay in the entity.
						apMeasure.parseFromJSON(jsonArray.getJSONObject(i));
						entity.apMeasures.add(apMeasure);
					}
				}
			}
			if (!jsonData.isNull("ts")) {
				// A missing "ts" leaves the timestamp at its prior value, which is 0 on a new
				// record.
				entity.timestamp = jsonData.getLong("ts");
			}
			if (!jsonData.isNull("five_ghz_band_supported")) {
				entity.fiveGhzBandSupported = jsonData.getBoolean("five_ghz_band_supported");
			}
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
