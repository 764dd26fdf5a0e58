/*
 * Converts a HealthEvent into nullable fields and back, and gives those fields as a String-keyed
 * map of Serializable values. The HealthEvent constructor copies each getter in turn. The JSON
 * constructor starts from an all-null object and has HealthEventJsonMapper fill it. toMap writes
 * each field under a snake_case key and copies collections into Serializable containers.
 * toHealthEvent feeds the same fields to HealthEvent.Builder.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.common.private_.Consent;
import com.nornera.android.common.private_.UserConsent;
import com.nornera.android.common.private_.SerializableConsent;
import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.MapUtils;

/**
 * Map and JSON form of HealthEvent. Fields are package-private and nullable. The one structural
 * difference is userConsent, held as a set of SerializableConsent instead of a UserConsent.
 */
public class HealthEventJson implements JsonConvertible
{
    /**
     * Each field matches one HealthEvent getter and one toMap key, and holds null when the source
     * gave no value.
     */
    Long lastErrorTimestamp;
    Long lastAlarmTimestamp;
    Long lastLocalizationTimestamp;
    Long lastVisitTimestamp;
    Long lastGpsScanTimestamp;
    Long lastWifiScanTimestamp;
    Long lastBluetoothScanTimestamp;
    Boolean locationSensorsOk;
    Boolean wifiSensorsOk;
    Boolean staticPermissionsOk;
    Boolean runtimePermissionsOk;
    Boolean regularDevice;
    String irregularityInfo;
    Long irregularityBitmap;
    /**
     * missingPermissions, and undeclaredPermissions further down, hold whatever list the source
     * handed over, with no copy. Changes made through the source's reference show up here until
     * toMap copies them.
     */
    List<String> missingPermissions;
    Boolean deviceToApRttSupported;
    Boolean hasPrivacyConsent;
    String privacyConsentInfo;
    /**
     * visitsEnabled and visitsInfo are written to the map under the location_tracking keys, not
     * under names that match these fields.
     */
    Boolean visitsEnabled;
    String visitsInfo;
    Integer standbyBucket;
    String appSignature;
    String appVersionName;
    Long appVersionCode;
    Long appLastUpdateTimestamp;
    List<String> undeclaredPermissions;
    Boolean backgroundLocationPermissionOk;
    Boolean pushNotificationPermissionOk;
    Set<SerializableConsent> userConsent;
    String deviceModel;
    String deviceManufacturer;


    /**
     * Leaves every field null. The JSON constructor calls it first, so parsing starts from an
     * all-null state.
     */
    public HealthEventJson(){}

    /**
     * healthEvent must be non-null, because the first getter call dereferences it. Fields are
     * copied as returned, so an unset value on the event stays null here.
     */
    public HealthEventJson(HealthEvent healthEvent)
    {
        lastErrorTimestamp = healthEvent.getLastErrorTimestamp();
        lastAlarmTimestamp = healthEvent.getLastAlarmTimestamp();
        lastLocalizationTimestamp = healthEvent.getLastLocalizationTimestamp();
        lastVisitTimestamp = healthEvent.getLastVisitTimestamp();
        lastGpsScanTimestamp = healthEvent.getLastGpsScanTimestamp();
        lastWifiScanTimestamp = healthEvent.getLastWifiScanTimestamp();
        lastBluetoothScanTimestamp =healthEvent.getLastBluetoothScanTimestamp();
        locationSensorsOk = healthEvent.getLocationSensorsOk();
        wifiSensorsOk = healthEvent.getWifiSensorsOk();
        staticPermissionsOk = healthEvent.getStaticPermissionsOk();
        runtimePermissionsOk = healthEvent.getRuntimePermissionsOk();
        regularDevice = healthEvent.getRegularDevice();
        irregularityInfo = healthEvent.getIrregularityInfo();
        irregularityBitmap = healthEvent.getIrregularityBitmap();
        missingPermissions = healthEvent.getMissingPermissions();
        deviceToApRttSupported = healthEvent.getDeviceToApRttSupported();
        hasPrivacyConsent = healthEvent.getHasPrivacyConsent();
        privacyConsentInfo = healthEvent.getPrivacyConsentInfo();
        visitsEnabled = healthEvent.getVisitsEnabled();
        visitsInfo = healthEvent.getVisitsInfo();
        standbyBucket = healthEvent.getStandbyBucket();
        appSignature = healthEvent.getAppSignature();
        appVersionName = healthEvent.getAppVersionName();
        appVersionCode = healthEvent.getAppVersionCode();
        appLastUpdateTimestamp = healthEvent.getAppLastUpdateTimestamp();
        undeclaredPermissions = healthEvent.getUndeclaredPermissions();
        backgroundLocationPermissionOk = healthEvent.getBackgroundLocationPermissionOk();
        pushNotificationPermissionOk = healthEvent.getPushNotificationPermissionOk();
        // The consent is read into a local and turned into SerializableConsent objects only after
        // the device fields are copied, in the block below.
        UserConsent eventConsent = healthEvent.getUserConsent();
        deviceModel = healthEvent.getDeviceModel();
        deviceManufacturer = healthEvent.getDeviceManufacturer();
        // When the event has no UserConsent, userConsent stays null and toMap writes no "consents"
        // entry. A UserConsent holding no consents gives an empty set instead, written as an empty
        // "consents" entry. The HashSet drops consents that are equal by SerializableConsent's
        // equals and hashCode.
        if(eventConsent != null)
        {
            userConsent = new HashSet<>();
            for(Consent consent : eventConsent.getConsents()){
                userConsent.add(new SerializableConsent(consent));
            }
        }
    }

    /**
     * Any SerializationException from parseFromJSON propagates out of the constructor, so no
     * half-filled object reaches the caller.
     */
    public HealthEventJson(JSONObject json) throws SerializationException
    {
        this();
        parseFromJSON(json);
    }

    public Map<String, Serializable> toMap()
    {
        // A raw HashMap gives no ordering. Consumers must look entries up by key and must not rely
        // on position.
        final Map<String, Serializable> out = new HashMap();

        MapUtils.put(out, "last_error_ts", lastErrorTimestamp);
        MapUtils.put(out, "last_alarm_ts", lastAlarmTimestamp);
        MapUtils.put(out, "last_localization_ts", lastLocalizationTimestamp);
        MapUtils.put(out, "last_visit_ts", lastVisitTimestamp);
        MapUtils.put(out, "last_gps_scan_ts", lastGpsScanTimestamp);
        MapUtils.put(out, "last_wifi_scan_ts", lastWifiScanTimestamp);
        MapUtils.put(out, "last_bluetooth_scan_ts", lastBluetoothScanTimestamp);
        MapUtils.put(out, "location_sensors_ok", locationSensorsOk);
        MapUtils.put(out, "wifi_sensors_ok", wifiSensorsOk);
        MapUtils.put(out, "static_permissions_ok", staticPermissionsOk);
        MapUtils.put(out, "runtime_permissions_ok", runtimePermissionsOk);
        MapUtils.put(out, "regular_device", regularDevice);
        MapUtils.put(out, "irregularity_info", irregularityInfo);
        MapUtils.put(out, "irregularity_bitmap", irregularityBitmap);
        // The list is copied into an ArrayList because the map's values must be Serializable and
        // the List interface is not. The copy also keeps later changes to the field's list out of
        // the map.
        MapUtils.put(out, "missing_permissions", missingPermissions == null ? null : new ArrayList<>(missingPermissions));
        MapUtils.put(out, "device_to_ap_rtt_supported", deviceToApRttSupported);
        MapUtils.put(out, "has_privacy_consent", hasPrivacyConsent);
        MapUtils.put(out, "privacy_consent_info", privacyConsentInfo);
        // The map key here differs from the field name, so a rename on either side must keep this
        // key.
        MapUtils.put(out, "location_tracking_enabled", visitsEnabled);
        MapUtils.put(out, "location_tracking_info", visitsInfo);
        // standbyBucket is the only Integer field and goes in as an Integer. The other numeric
        // fields go in as Long.
        MapUtils.put(out, "android_standby_bucket", standbyBucket);
        MapUtils.put(out, "app_signature", appSignature);
        MapUtils.put(out, "app_version_name", appVersionName);
        MapUtils.put(out, "app_version_code", appVersionCode);
        MapUtils.put(out, "app_last_update_ts", appLastUpdateTimestamp);
        MapUtils.put(out, "undeclared_permissions", undeclaredPermissions == null ? null : new ArrayList<>(undeclaredPermissions));
        MapUtils.put(out, "background_location_permission_ok", backgroundLocationPermissionOk);
        MapUtils.put(out, "push_notification_permission_ok", pushNotificationPermissionOk);

        // Only each consent's key is written. Any other data in SerializableConsent is left out,
        // and two consents that share a key become one entry in the set.
        if(userConsent != null)
        {
            HashSet<String> consents = new HashSet();
            for (SerializableConsent consent : userConsent) {
                consents.add(consent.getKey());
            }
            // This entry uses out.put directly, and the null check above decides whether it is
            // written. An empty userConsent gives an empty HashSet, which is itself Serializable.
            out.put("consents", consents);
        }

        MapUtils.put(out, "model", deviceModel);
        MapUtils.put(out, "manufacturer", deviceManufacturer);

        return out;
    }

    /**
     * Rebuilds a HealthEvent from these fields. userConsent keeps its null-ness: null gives a
     * null UserConsent, while an empty set gives a UserConsent over an empty set. The permission
     * lists are handed over by reference.
     */
    public HealthEvent toHealthEvent()
    {
        // Consents are unwrapped back into Consent objects in a new set, so the returned event
        // does not share this object's set.
        Set<Consent> consents = null;
        if(userConsent != null)
        {
            consents = new HashSet<>();
            for(SerializableConsent consent : userConsent){
                consents.add(consent.getConsent());
            }
        }

        // This local shadows the field of the same name. From here on, userConsent means the
        // rebuilt UserConsent, not the set of SerializableConsent.
        UserConsent userConsent = null;
        // consents is non-null exactly when the field was non-null, so this keeps the null versus
        // empty difference.
        if(consents != null)
        {
            userConsent = new UserConsent(consents);
        }

        // Every field goes to its matching builder setter, so a null here reaches the builder as
        // null. What build does with nulls is decided by HealthEvent.Builder.
        return new HealthEvent.Builder()
                .setLastErrorTimestamp(lastErrorTimestamp)
                .setLastAlarmTimestamp(lastAlarmTimestamp)
                .setLastLocalizationTimestamp(lastLocalizationTimestamp)
                .setLastVisitTimestamp(lastVisitTimestamp)
                .setLastGpsScanTimestamp(lastGpsScanTimestamp)
                .setLastWifiScanTimestamp(lastWifiScanTimestamp)
                .setLastBluetoothScanTimestamp(lastBluetoothScanTimestamp)
                .setLocationSensorsOk(locationSensorsOk)
                .setWifiSensorsOk(wifiSensorsOk)
                .setStaticPermissionsOk(staticPermissionsOk)
                .setRuntimePermissionsOk(runtimePermissionsOk)
                .setRegularDevice(regularDevice)
                .setIrregularityInfo(irregularityInfo)
                .setIrregularityBitmap(irregularityBitmap)
                .setMissingPermissions(missingPermissions)
                .setDeviceToApRttSupported(deviceToApRttSupported)
                .setHasPrivacyConsent(hasPrivacyConsent)
                .setPrivacyConsentInfo(privacyConsentInfo)
                .setVisitsEnabled(visitsEnabled)
                .setVisitsInfo(visitsInfo)
                .setStandbyBucket(standbyBucket)
                .setAppSignature(appSignature)
                .setAppVersionName(appVersionName)
                .setAppVersionCode(appVersionCode)
                .setAppLastUpdateTimestamp(appLastUpdateTimestamp)
                .setUndeclaredPermissions(undeclaredPermissions)
                .setBackgroundLocationPermissionOk(backgroundLocationPermissionOk)
                .setPushNotificationPermissionOk(pushNotificationPermissionOk)
                .setUserConsent(userConsent)
                .setDeviceModel(deviceModel)
                .setDeviceManufacturer(deviceManufacturer)
                .build();
    }

    /**
     * Both JSON directions are delegated to HealthEventJsonMapper's static helpers, which receive this
     * object.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        // The mapper writes into this instance's package-private fields in place. Fields the JSON
        // does not set keep their current values, which are all null when called from the JSON
        // constructor.
        HealthEventJsonMapper.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        // The mapper reads the current fields of this instance, so the output reflects any changes
        // made after construction.
        return HealthEventJsonMapper.toJson(this);
    }
}
