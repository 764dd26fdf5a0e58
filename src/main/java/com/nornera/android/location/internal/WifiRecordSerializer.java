/*
 * Maps WifiRecord fields to the keys "wifi_connected", "wifi_score" and "wifi_similarity" and
 * back, wrapping any JSONException in SerializationException.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class WifiRecordSerializer {

	public static JSONObject toJson(WifiRecord entity) throws SerializationException {
		try {
			JSONObject jsonData = new JSONObject();
			// org.json drops a key whose value is null, so a null connected or similarity value is
			// left out of the output.
			jsonData.put("wifi_connected", entity.connected);
			// JSONObject.put with a NaN or infinite double throws JSONException, which reaches the
			// caller as SerializationException.
			jsonData.put("wifi_score", entity.score);
			jsonData.put("wifi_similarity", entity.similarity);
			return jsonData;
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fromJson(WifiRecord entity, JSONObject jsonData) throws SerializationException {
		try {
			// A missing or null key is skipped, so the field keeps its prior value, which on a new
			// record is null or 0.0.
			if (!jsonData.isNull("wifi_connected")) {
				entity.connected = jsonData.getBoolean("wifi_connected");
			}
			if (!jsonData.isNull("wifi_score")) {
				entity.score = jsonData.getDouble("wifi_score");
			}
			if (!jsonData.isNull("wifi_similarity")) {
				entity.similarity = jsonData.getDouble("wifi_similarity");
			}
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
