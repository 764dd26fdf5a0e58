/*
 * Stores a visit event in a form that can be written to and read from JSON. One constructor copies
 * a VisitEvent but keeps only its fingerprint's id, not the whole fingerprint. The JSON
 * constructor fills the fields through VisitRecordSerializer. toVisit rebuilds a VisitEvent and
 * takes the fingerprint from a separate storage entry. The fields are package-private so that
 * VisitRecordSerializer can read and write them directly.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class VisitRecord implements JsonConvertible {

	String fingerprintId;
	String timeZone;
	String eventType;
	/**
	 * Primitive, so a record read from JSON without "event_ts" keeps 0.
	 */
	long eventTs;
	String visitId;
	VisitMetadata visitMetadata;
	/**
	 * Boxed, so a missing bitmap stays null instead of becoming 0.
	 */
	Long irregularityBitmap;
	String triggerReason;
	String appState;

	public VisitRecord() {
	}

	public VisitRecord(@NonNull JSONObject jsonObject) throws SerializationException {
		// The no-arg constructor sets nothing, so any key absent from the JSON leaves its field at
		// the Java default.
		this();
		parseFromJSON(jsonObject);
	}

	public VisitRecord(@NonNull VisitEvent visit) {
		// Stays null when the visit carries no fingerprint.
		this.fingerprintId = visit.hasFingerprint()? visit.getFingerprint().getId() : null;
		this.visitMetadata = new VisitMetadata(visit.getMetadata());
		this.timeZone = visit.getEventTimeZone();
		this.eventType = visit.getEventType();
		this.eventTs = visit.getEventTimestamp();
		this.visitId = visit.getVisitId();
		this.irregularityBitmap = visit.getIrregularityBitmap();
		this.triggerReason = visit.getTriggerReason();
		this.appState = visit.getAppState();
	}

	/**
	 * The fingerprint is rebuilt from fingerprintEntry, not from fingerprintId, and a null fingerprintEntry yields
	 * a visit with no fingerprint. Missing metadata stays null rather than failing.
	 */
	public VisitEvent toVisit(VisitsStorageEntry fingerprintEntry) throws SerializationException, JSONException {
		Fingerprint fingerprint = null;
		if (fingerprintEntry != null) {
			// The entry's JSON is turned into a string and parsed again. Parse failures reach the
			// caller through the declared exceptions.
			fingerprint = FingerprintJsonParser.fromJson(fingerprintEntry.getFingerprintJson().toString());
		}

		return new VisitEvent.Builder()
				.setFingerprint(fingerprint)
				.setMetadata(visitMetadata != null? visitMetadata.toEventMetadata() : null)
				.setEventTimestamp(eventTs)
				.setEventTimeZone(timeZone)
				.setEventType(eventType)
				.setVisitId(visitId)
				.setIrregularityBitmap(irregularityBitmap)
				.setTriggerReason(triggerReason)
				.setAppState(appState)
				.build();
	}

	public String getFingerprintId() {
		return fingerprintId;
	}

	@Override
	public void parseFromJSON( JSONObject jsonObject ) throws SerializationException {
		VisitRecordSerializer.fromJson(this, jsonObject );
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException {
		return VisitRecordSerializer.toJson(this );
	}

}
