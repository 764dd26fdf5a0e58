/*
 * Flat record of a visit event that converts to and from JSON. The VisitEvent constructor copies
 * its values and wraps the metadata and fingerprint in their own JSON-convertible records. Both
 * JSON methods hand the package-private fields to EventRecordJson.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class EventRecord implements JsonConvertible
{

	String timeZone;
	long eventTimestamp;
	String eventId;
	String sdkEventType;
	VisitMetadata metadata;
	FingerprintRecord fingerprint;
	String triggerReason;
	String appState;

	public EventRecord()
	{
	}

	public EventRecord(@NonNull VisitEvent visitEvent)
	{
		sdkEventType = visitEvent.getEventType();
		timeZone = visitEvent.getEventTimeZone();
		eventTimestamp = visitEvent.getEventTimestamp();
		eventId = visitEvent.getVisitId();
		metadata = new VisitMetadata(visitEvent.getMetadata());
		// Without a fingerprint the field stays null, so EventRecordJson writes no "fingerprint"
		// key.
		if (visitEvent.hasFingerprint())
		{
			fingerprint = new FingerprintRecord(visitEvent.getFingerprint());
		}
		triggerReason = visitEvent.getTriggerReason();
		appState = visitEvent.getAppState();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		EventRecordJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return EventRecordJson.parseToJSON(this);
	}
}
