/*
 * Serializable snapshot of a DeviceAttestationEvent, with its fields left package-visible so
 * DeviceAttestationJson can read and assign them directly. An instance is either copied from an
 * event, with the location converted to its JSON-capable form, or created empty and filled by
 * parseFromJSON. toMap and parseToJSON both use the same snake_case keys, so the map and JSON
 * forms line up.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAttestationData implements JsonConvertible
{
    /**
     * Every field is a reference type and may be null, whether a value was never set on the event
     * or was absent in parsed JSON.
     */
    Long rootDetectionBitmap;

    String deviceModel;

    Boolean adTrackingEnabled;

    VisitLocationParamsJson lastLocation;

    String recaptchaToken;

    String attestationToken;

    /**
     * Empty instance for parseFromJSON to fill. Fields start null.
     */
    public DeviceAttestationData()
    {
    }

    public DeviceAttestationData( @NonNull DeviceAttestationEvent deviceAttestationEvent )
    {
        rootDetectionBitmap = deviceAttestationEvent.getRootDetectionBitmap();
        deviceModel = deviceAttestationEvent.getDeviceModel();
        adTrackingEnabled = deviceAttestationEvent.getAdTrackingEnabled();
        // A null location stays null instead of being wrapped, and toMap and toJSON skip it.
        lastLocation = deviceAttestationEvent.getLastLocation() != null ?
                new VisitLocationParamsJson( deviceAttestationEvent.getLastLocation() ) : null;
        recaptchaToken = deviceAttestationEvent.getRecaptchaToken();
        attestationToken = deviceAttestationEvent.getAttestationToken();
    }

    /**
     * Builds a flat map with the same keys as the JSON form. The location is added only when
     * present, copied into a HashMap so the nested value is Serializable.
     */
    public Map<String, Serializable> toMap()
    {
        final Map<String, Serializable> fields = new HashMap<>();

        MapUtils.put( fields, "root_detection_bitmap", rootDetectionBitmap );
        MapUtils.put( fields, "device_model", deviceModel );
        MapUtils.put( fields, "ad_tracking_enabled", adTrackingEnabled );
        MapUtils.put( fields, "recaptcha_token", recaptchaToken );
        MapUtils.put( fields, "attestation_token", attestationToken );

        if ( lastLocation != null )
        {
            MapUtils.put( fields, "last_location", new HashMap<>( lastLocation.toMap() ) );
        }

        return fields;
    }

    @Override
    public void parseFromJSON( JSONObject json ) throws SerializationException
    {
        DeviceAttestationJson.fromJSON ( this, json );
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return DeviceAttestationJson.toJSON( this );
    }
}
