/*
 * Converts VisitRecord fields to a flat JSON object with snake_case keys and back. The visit
 * metadata goes under its own nested object, and the irregularity bitmap uses the short key "ib".
 * In both directions a JSONException is wrapped in SerializationException.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class VisitRecordSerializer {

	public static JSONObject toJson(VisitRecord entity) throws SerializationException {
		try {
			JSONObject jsonData = new JSONObject();
			// With org.json, putting a null value removes the key, so null String or Long fields
			// are left out of the output rather than written as JSON null.
			jsonData.put("fingerprint_id", entity.fingerprintId);
			jsonData.put("time_zone", entity.timeZone);
			jsonData.put("event_type", entity.eventType);
			// Written even when it is 0, because it is a primitive.
			jsonData.put("event_ts", entity.eventTs);
			jsonData.put("visit_id", entity.visitId);
			// When the metadata is null, the key is left out, and fromJson then leaves the field
			// null.
			if(entity.visitMetadata != null) {
				jsonData.put("visit_metadata", entity.visitMetadata.parseToJSON());
			}
			jsonData.put("ib", entity.irregularityBitmap);
			jsonData.put("trigger_reason", entity.triggerReason);
			jsonData.put("app_state", entity.appState);
			return jsonData;
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so those fields are skipped and
	 * keep their current values. On a fresh VisitRecord that means null, or 0 for eventTs. A value
	 * that cannot be read as the requested type throws, and the throw ends the parse with
	 * SerializationException.
	 */
	public static void fromJson(VisitRecord entity, JSONObject jsonData) throws SerializationException {
		try {
			if (!jsonData.isNull("fingerprint_id")) {
				entity.fingerprintId = jsonData.getString("fingerprint_id");
			}
			if (!jsonData.isNull("time_zone")) {
				entity.timeZone = jsonData.getString("time_zone");
			}
			if (!jsonData.isNull("event_type")) {
				entity.eventType = jsonData.getString("event_type");
			}
			if (!jsonData.isNull("event_ts")) {
				entity.eventTs = jsonData.getLong("event_ts");
			}
			if (!jsonData.isNull("visit_id")) {
				entity.visitId = jsonData.getString("visit_id");
			}
			if (!jsonData.isNull("visit_metadata")) {
				// A new VisitMetadata replaces any existing one before parsing, so old metadata
				// values do not leak into the result.
				entity.visitMetadata = new VisitMetadata();
				entity.visitMetadata.parseFromJSON(jsonData.getJSONObject("visit_metadata"));
			}
			if (!jsonData.isNull("ib")) {
				entity.irregularityBitmap = jsonData.getLong("ib");
			}
			if (!jsonData.isNull("trigger_reason")) {
				entity.triggerReason = jsonData.getString("trigger_reason");
			}
			if (!jsonData.isNull("app_state")) {
				entity.appState = jsonData.getString("app_state");
			}
		} catch (JSONException e) {
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
