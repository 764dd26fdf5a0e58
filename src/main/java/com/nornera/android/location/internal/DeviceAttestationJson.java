/*
 * Converts DeviceAttestationData to and from a JSONObject, using the same keys as its toMap. Any
 * JSONException is rethrown as a SerializationException whose message carries the original message
 * after a fixed prefix.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceAttestationJson
{
    public static JSONObject toJSON ( DeviceAttestationData instance ) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();

            // With org.json, putting a null value removes the key, so null fields are absent from
            // the output instead of being written as JSON null.
            json.put( "root_detection_bitmap", instance.rootDetectionBitmap );
            json.put( "device_model", instance.deviceModel );
            json.put( "ad_tracking_enabled", instance.adTrackingEnabled);
            // The location is nested as its own JSON object, produced by its parseToJSON, and is
            // omitted when null.
            if ( instance.lastLocation != null )
            {
                json.put( "last_location", instance.lastLocation.parseToJSON() );
            }
            json.put( "recaptcha_token", instance.recaptchaToken );
            json.put( "attestation_token", instance.attestationToken );

            return json;
        }
        catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    /**
     * Assigns only keys that are present and not JSON null, so missing keys leave the instance's
     * existing values untouched. A value that can't be coerced, such as "abc" for
     * root_detection_bitmap, throws and surfaces as a SerializationException.
     */
    public static void fromJSON ( DeviceAttestationData instance, JSONObject json ) throws SerializationException
    {
        try
        {
            if ( !json.isNull( "root_detection_bitmap" ) )
            {
                instance.rootDetectionBitmap = json.getLong( "root_detection_bitmap" );
            }
            if ( !json.isNull( "device_model" ) )
            {
                instance.deviceModel = json.getString( "device_model" );
            }
            if ( !json.isNull( "ad_tracking_enabled" ) )
            {
                instance.adTrackingEnabled = json.getBoolean( "ad_tracking_enabled" );
            }
            if ( !json.isNull( "last_location" ) )
            {
                // A fresh location object is created before parsing. A parse failure inside it
                // still leaves that partly filled object assigned.
                instance.lastLocation = new VisitLocationParamsJson();
                instance.lastLocation.parseFromJSON( json.getJSONObject( "last_location" ) );
            }
            if ( !json.isNull( "recaptcha_token" ) )
            {
                instance.recaptchaToken = json.getString( "recaptcha_token" );
            }
            if ( !json.isNull( "attestation_token" ) )
            {
                instance.attestationToken = json.getString( "attestation_token" );
            }
        }
        catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
