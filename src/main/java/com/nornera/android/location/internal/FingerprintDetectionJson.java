/*
 * Converts FingerprintDetection to and from org.json objects by writing and reading its
 * package-private fields directly, with each JSONException rethrown as SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FingerprintDetectionJson {

    public static JSONObject toJson(FingerprintDetection instance)
            throws SerializationException {
        try {
            JSONObject jsonObject = new JSONObject();

            // org.json drops a key whose value is null, so a null id or type is simply absent from
            // the output; a NaN or infinite confidence makes put throw.
            jsonObject.put("fingerprint_id", instance.fingerprintId);
            jsonObject.put("confidence", instance.confidence);
            jsonObject.put("type", instance.type);
            if(instance.detectionMetadata != null) {
                jsonObject.put("detection_metadata", instance.detectionMetadata.parseToJSON());
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(FingerprintDetection instance, JSONObject json)
            throws SerializationException {
        try {
            // isNull is true both for a missing key and for JSON null, so absent fields leave the
            // instance's current values in place.
            if (!json.isNull("fingerprint_id")) {
                instance.fingerprintId = json.getString("fingerprint_id");
            }
            if (!json.isNull("confidence")) {
                instance.confidence = json.getDouble("confidence");
            }
            if (!json.isNull("type")) {
                instance.type = json.getString("type");
            }
            if (!json.isNull("detection_metadata")) {
                instance.detectionMetadata = new DetectionMetadataJson();
                instance.detectionMetadata.parseFromJSON(json.getJSONObject("detection_metadata"));
            }

        } catch (JSONException e) {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
