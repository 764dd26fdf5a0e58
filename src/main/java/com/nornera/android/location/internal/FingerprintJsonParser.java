/*
 * Turns JSON text into a Fingerprint in three steps: the text becomes a JSONObject, a blank
 * FingerprintRecord reads that object, and the record then builds the Fingerprint.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a fingerprint back from the JSON text of its FingerprintRecord.
 */
public final class FingerprintJsonParser
{
  private FingerprintJsonParser()
  {
  }

  public static Fingerprint fromJson(String json) throws SerializationException, JSONException
  {
    FingerprintRecord record = new FingerprintRecord();
    // Malformed text throws JSONException before the record is touched, while errors found inside
    // the object come out of parseFromJSON as SerializationException.
    record.parseFromJSON(new JSONObject(json));
    return record.toFingerprint();
  }
}
