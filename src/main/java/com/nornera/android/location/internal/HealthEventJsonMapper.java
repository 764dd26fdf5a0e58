/*
 * Converts a HealthEventJson to a flat JSONObject of timestamps, sensor and permission flags,
 * consent, app and device details, and reads such an object back into the same fields. toJson
 * builds a new JSONObject on each call. fromJson updates an instance the caller supplies, in
 * place, so the two are not a strict inverse: a null string dropped on write leaves the target
 * field as it was on read. Both methods catch JSONException and rethrow it as
 * SerializationException. Nested consents are handed to SerializableConsent's own parseToJSON and
 * parseFromJSON.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.HashSet;

import com.nornera.android.common.private_.SerializableConsent;
import com.nornera.android.core.private_.SerializationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps HealthEventJson to and from JSON. The key strings are the stored and sent format, so toJson
 * and fromJson must keep using the same ones.
 */
public final class HealthEventJsonMapper
{


    /**
     * Writes every field under its key. org.json drops a key whose value is null, so null strings
     * are left out rather than written as JSON null.
     */
    public static JSONObject toJson( HealthEventJson object ) throws SerializationException
    {
        try
        {
            // Nothing is kept between calls; the returned object belongs to the caller.
            JSONObject json = new JSONObject();

            // Numbers are written as they are, with no check of range or sign. fromJson reads each
            // key back with getLong, getBoolean, getInt or getString, so a change of field type
            // must be matched there.
            json.put( "last_error_ts", object.lastErrorTimestamp );
            json.put( "last_alarm_ts", object.lastAlarmTimestamp );
            json.put( "last_localization_ts", object.lastLocalizationTimestamp );
            json.put( "last_visit_ts", object.lastVisitTimestamp );
            json.put( "last_gps_scan_ts", object.lastGpsScanTimestamp );
            json.put( "last_wifi_scan_ts", object.lastWifiScanTimestamp );
            json.put( "last_bluetooth_scan_ts", object.lastBluetoothScanTimestamp );
            json.put( "location_sensors_ok", object.locationSensorsOk );
            json.put( "wifi_sensors_ok", object.wifiSensorsOk );
            json.put( "static_permissions_ok", object.staticPermissionsOk );
            json.put( "runtime_permissions_ok", object.runtimePermissionsOk );
            json.put( "regular_device", object.regularDevice );
            json.put( "irregularity_info", object.irregularityInfo );
            json.put( "irregularity_bitmap", object.irregularityBitmap );

            // A null list is left out entirely. Null elements inside a present list are skipped,
            // so a list of only nulls becomes an empty array.
            if( object.missingPermissions != null )
            {
                // The array is built element by element rather than handed over whole, which is
                // what lets null elements be skipped.
                JSONArray array = new JSONArray();
                for( String value : object.missingPermissions )
                {
                    if ( value != null ) { array.put( value ); }
                }
                json.put( "missing_permissions", array );
            }

            json.put( "device_to_ap_rtt_supported", object.deviceToApRttSupported );

            json.put( "has_privacy_consent", object.hasPrivacyConsent );
            json.put( "privacy_consent_info", object.privacyConsentInfo );

            // The visits fields are written under location_tracking keys; fromJson reads those
            // keys back into the same fields.
            json.put( "location_tracking_enabled", object.visitsEnabled );
            json.put( "location_tracking_info", object.visitsInfo );

            // This is the only value fromJson reads back with getInt rather than getLong.
            json.put( "android_standby_bucket", object.standbyBucket );

            json.put( "app_signature", object.appSignature );

            json.put( "app_version_name", object.appVersionName );
            json.put( "app_version_code", object.appVersionCode );
            json.put( "app_last_update_ts", object.appLastUpdateTimestamp );

            // Follows the same null rules as missing_permissions.
            if( object.undeclaredPermissions != null )
            {
                JSONArray array = new JSONArray();
                for( String value : object.undeclaredPermissions )
                {
                    if ( value != null ) { array.put( value ); }
                }
                json.put( "undeclared_permissions", array );
            }

            json.put( "background_location_permission_ok", object.backgroundLocationPermissionOk );

            json.put( "push_notification_permission_ok", object.pushNotificationPermissionOk );

            // Each consent writes itself through parseToJSON. The set's iteration order decides
            // the array order.
            if( object.userConsent != null )
            {
                JSONArray array = new JSONArray();
                for( SerializableConsent value : object.userConsent )
                {
                    // If parseToJSON throws for any consent, the whole write fails and no partial
                    // JSONObject is returned.
                    if ( value != null ) { array.put( value.parseToJSON() ); }
                }
                json.put( "consents", array );
            }

            // The device fields use the short keys model and manufacturer, and fromJson must read
            // those same keys.
            json.put( "model", object.deviceModel );
            json.put( "manufacturer", object.deviceManufacturer );

            return json;
        }catch ( JSONException e )
        {
            // Any JSON error is rethrown as SerializationException with the original as its cause.
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }


    /**
     * Fills an existing object instead of creating one. A key that is missing or JSON null leaves
     * its field unchanged. A value of the wrong type throws, and fields read before it keep their
     * new values.
     */
    public static void fromJson( HealthEventJson object, JSONObject json ) throws SerializationException
    {
        try
        {
            if( !json.isNull( "last_error_ts" ) ) { object.lastErrorTimestamp = json.getLong( "last_error_ts" ); }
            // For example, with {"last_error_ts": 5, "last_alarm_ts": "x"} the first line sets
            // lastErrorTimestamp to 5, then getLong throws on "x", and every later field keeps its
            // old value.
            if( !json.isNull( "last_alarm_ts" ) ) { object.lastAlarmTimestamp = json.getLong( "last_alarm_ts" ); }
            if( !json.isNull( "last_localization_ts" ) ) { object.lastLocalizationTimestamp = json.getLong( "last_localization_ts" ); }
            if( !json.isNull( "last_visit_ts" ) ) { object.lastVisitTimestamp = json.getLong( "last_visit_ts" ); }
            if( !json.isNull( "last_gps_scan_ts" ) ) { object.lastGpsScanTimestamp = json.getLong( "last_gps_scan_ts" ); }
            if( !json.isNull( "last_wifi_scan_ts" ) ) { object.lastWifiScanTimestamp = json.getLong( "last_wifi_scan_ts" ); }
            if( !json.isNull( "last_bluetooth_scan_ts" ) ) { object.lastBluetoothScanTimestamp = json.getLong( "last_bluetooth_scan_ts" );}
            if( !json.isNull( "location_sensors_ok" ) ) { object.locationSensorsOk = json.getBoolean( "location_sensors_ok" ); }
            if( !json.isNull( "wifi_sensors_ok" ) ) { object.wifiSensorsOk = json.getBoolean( "wifi_sensors_ok" ); }
            if( !json.isNull( "static_permissions_ok" ) ) { object.staticPermissionsOk = json.getBoolean( "static_permissions_ok" ); }
            if( !json.isNull( "runtime_permissions_ok" ) ) { object.runtimePermissionsOk = json.getBoolean( "runtime_permissions_ok" ); }
            if( !json.isNull( "regular_device" ) ) { object.regularDevice = json.getBoolean( "regular_device" ); }
            // A string written as null is absent from the JSON, so reading into a reused object
            // keeps that field's previous value instead of resetting it to null.
            if( !json.isNull( "irregularity_info" ) ) { object.irregularityInfo = json.getString( "irregularity_info" ); }
            if( !json.isNull( "irregularity_bitmap" ) ) { object.irregularityBitmap = json.getLong( "irregularity_bitmap" ); }

            // A present list key always replaces the old list. If the value is not an array, the
            // field becomes an empty list rather than keeping its old contents.
            if( !json.isNull( "missing_permissions" ) )
            {
                // The field is replaced before any element is read, so if getString throws
                // partway, the field keeps a new, partly filled list.
                object.missingPermissions = new ArrayList<>();
                JSONArray array = json.optJSONArray( "missing_permissions" );
                if( array != null )
                {
                    for( int i=0; i<array.length(); i++ )
                    {
                        // Elements are added in array order, with no check for duplicates.
                        object.missingPermissions.add( array.getString( i ) );
                    }
                }
            }

            if( !json.isNull( "device_to_ap_rtt_supported" ) ) { object.deviceToApRttSupported = json.getBoolean( "device_to_ap_rtt_supported" ); }

            if( !json.isNull( "has_privacy_consent" ) ) { object.hasPrivacyConsent = json.getBoolean( "has_privacy_consent" ); }
            if( !json.isNull( "privacy_consent_info" ) ) { object.privacyConsentInfo = json.getString( "privacy_consent_info" ); }

            if( !json.isNull( "location_tracking_enabled" ) ) { object.visitsEnabled = json.getBoolean( "location_tracking_enabled" ); }
            if( !json.isNull( "location_tracking_info" ) ) { object.visitsInfo = json.getString( "location_tracking_info" ); }

            if( !json.isNull( "android_standby_bucket" ) ) { object.standbyBucket = json.getInt( "android_standby_bucket" ); }

            if( !json.isNull( "app_signature" ) ) { object.appSignature = json.getString( "app_signature" ); }

            if( !json.isNull( "app_version_name" ) ) { object.appVersionName = json.getString( "app_version_name" ); }
            // The version code is read as a long, while the standby bucket is read as an int.
            if( !json.isNull( "app_version_code" ) ) { object.appVersionCode = json.getLong( "app_version_code" ); }
            if( !json.isNull( "app_last_update_ts" ) ) { object.appLastUpdateTimestamp = json.getLong( "app_last_update_ts" ); }

            if( !json.isNull( "undeclared_permissions" ) )
            {
                // Same replace-then-fill rules as missing_permissions.
                object.undeclaredPermissions = new ArrayList<>();
                JSONArray array = json.optJSONArray( "undeclared_permissions" );
                if( array != null )
                {
                    for( int i=0; i<array.length(); i++ )
                    {
                        object.undeclaredPermissions.add( array.getString( i ) );
                    }
                }
            }

            if( !json.isNull( "background_location_permission_ok" ) ) { object.backgroundLocationPermissionOk = json.getBoolean( "background_location_permission_ok" ); }
            if( !json.isNull( "push_notification_permission_ok" ) ) { object.pushNotificationPermissionOk = json.getBoolean( "push_notification_permission_ok" ); }

            if( !json.isNull( "consents" ) )
            {
                // A set, so the order of the array is not kept.
                object.userConsent = new HashSet<>();
                JSONArray array = json.optJSONArray( "consents" );
                if( array != null )
                {
                    for( int i=0; i<array.length(); i++ )
                    {
                        // Each element gets its own new consent, so no instance is shared with the
                        // set that was there before.
                        SerializableConsent consent = new SerializableConsent();
                        // An element that is not a JSON object aborts the whole read.
                        consent.parseFromJSON( array.getJSONObject( i ) );
                        // Whether two consents that look alike merge depends on
                        // SerializableConsent's equals and hashCode, so the set can end up smaller
                        // than the array.
                        object.userConsent.add( consent );
                    }
                }
            }

            if( !json.isNull( "model" ) ) { object.deviceModel = json.getString( "model" ); }
            if( !json.isNull( "manufacturer" ) ) { object.deviceManufacturer = json.getString( "manufacturer" ); }
        }catch ( JSONException e )
        {
            throw new SerializationException( "Failed to parse json: " + e.getMessage(), e );
        }
    }


}
