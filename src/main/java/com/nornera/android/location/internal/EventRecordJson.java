/*
 * Maps each EventRecord field to a snake_case JSON key and back, and recurses into the metadata
 * and fingerprint records through their own JSON methods. Any JSONException is rethrown as
 * SerializationException with the original as its cause.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization and deserialization for {@link EventRecord}
 *
 */
public final class EventRecordJson
{
	public static JSONObject parseToJSON(EventRecord model) throws SerializationException
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			json.put("time_zone", model.timeZone);
			json.put("event_ts", model.eventTimestamp);
			json.put("event_id", model.eventId);
			json.put("sdk_event_type", model.sdkEventType);
			// Null nested records are skipped. The String fields are put as they are, and org.json
			// removes a key when it is put with null, so null fields produce no key.
			if (model.metadata != null)
				json.put("metadata", model.metadata.parseToJSON());
			if (model.fingerprint != null)
				json.put("fingerprint", model.fingerprint.parseToJSON());
			json.put("trigger_reason", model.triggerReason);
			json.put("app_state", model.appState);
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}

		return json;
	}

	public static void fromJson(EventRecord model, JSONObject json) throws SerializationException
	{
		try
		{
			// Each key is read only when it is present and not JSON null, so missing keys leave
			// the model's current values in place. A present value of the wrong type, such as
			// "event_ts": "abc", makes getLong throw.
			if (!json.isNull("time_zone")) model.timeZone = json.getString("time_zone");
			if (!json.isNull("event_ts")) model.eventTimestamp = json.getLong("event_ts");
			if (!json.isNull("event_id")) model.eventId = json.getString("event_id");
			if (!json.isNull("sdk_event_type")) model.sdkEventType = json.getString("sdk_event_type");
			if (!json.isNull("metadata"))
			{
				// A fresh record is created before parsing, so nested state from an earlier parse
				// does not carry over.
				model.metadata = new VisitMetadata();
				model.metadata.parseFromJSON(json.getJSONObject("metadata"));
			}
			if (!json.isNull("fingerprint"))
			{
				model.fingerprint = new FingerprintRecord();
				model.fingerprint.parseFromJSON(json.getJSONObject("fingerprint"));
			}
			if (!json.isNull("trigger_reason")) model.triggerReason = json.getString("trigger_reason");
			if (!json.isNull("app_state")) model.appState = json.getString("app_state");
		}
		catch (JSONException e)
		{
			throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
		}
	}
}
