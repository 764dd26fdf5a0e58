/*
 * Holds a serializable snapshot of a detected State: the fingerprint's id rather than the
 * fingerprint itself, plus confidence, type and detection metadata. The fields are package-private
 * so FingerprintDetectionJson can read and fill them during JSON conversion. Converting back
 * yields a State either without a fingerprint or with one rebuilt from a VisitsStorageEntry.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintDetection
    implements JsonConvertible
{

    /**
     * Only the id is kept; toTransitionWithConfig restores the full fingerprint from a cache entry
     * instead.
     */
    String           fingerprintId;

    double            confidence;

    String type;

    DetectionMetadataJson detectionMetadata;

    public FingerprintDetection() {
    }

    /**
     * Fields missing or null in json keep their defaults, null for objects and 0.0 for confidence.
     */
    public FingerprintDetection(@NonNull JSONObject json) throws SerializationException {
        this();

        parseFromJSON(json);
    }

    /**
     * A state without a fingerprint or metadata leaves fingerprintId or detectionMetadata null.
     */
    public FingerprintDetection(@NonNull State transition) {
        Fingerprint fp = transition.getFingerprint();
        DetectionMetadata metadata = transition.getDetectionMetadata();

        this.fingerprintId = fp != null ? fp.getId() : null;
        this.confidence = transition.getConfidence();
        this.type = transition.getType();
        this.detectionMetadata = metadata != null ? new DetectionMetadataJson(
                transition.getDetectionMetadata()) : null;
    }

    /**
     * The fingerprint comes only from cacheEntry's stored JSON; a null cacheEntry gives a State
     * without one, and fingerprintId is not consulted.
     */
    public State toTransitionWithConfig(VisitsStorageEntry cacheEntry) throws SerializationException, JSONException {

        Fingerprint fingerprint = null;
        if (cacheEntry != null) {
            fingerprint =  FingerprintJsonParser.fromJson(
                cacheEntry.
                    getFingerprintJson().
                    toString());
        }

        return new State.Builder()
                .setType(type)
                .setConfidence(confidence)
                .setFingerprint(fingerprint)
                .setDetectionMetadata(detectionMetadata != null ? detectionMetadata.toDetectionMetadata() : null)
                .build();
    }

    public State toTransition() {

        return new State.Builder()
                .setType(type)
                .setConfidence(confidence)
                .setDetectionMetadata(detectionMetadata != null ? detectionMetadata.toDetectionMetadata() : null)
                .build();
    }

    public String getFingerprintId() {
        return fingerprintId;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException {
        FingerprintDetectionJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException {
        return FingerprintDetectionJson.toJson(this);
    }
}
