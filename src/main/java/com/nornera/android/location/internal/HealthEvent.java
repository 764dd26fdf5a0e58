/*
 * Records one reading of device and app state as nullable fields: last-event times, sensor and
 * permission checks, consent, visit settings, app build details and device make. Values flow one
 * way, from Builder setters through build into a new event, and out again through the getters. Two
 * comparisons exist: equals paired with hashCode, over every field, and equalsIgnoringTimestamps,
 * which leaves out the seven last-event times so two readings of unchanged state match. toString
 * prints every field.
 */
package com.nornera.android.location.internal;

import java.util.List;

import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.UserConsent;

/**
 * Snapshot of location and device health, built only through Builder because the constructor is
 * private. No setters exist, but the two permission lists and userConsent are held by the same
 * reference the caller passed in. Mutating those objects afterwards changes what this event
 * reports and what equals and hashCode return.
 */
public class HealthEvent implements Event
{
    /**
     * Every field is a nullable wrapper. Null means the value was never set on the builder and
     * stays distinct from false or zero. equals treats null as equal only to null, so an event
     * with locationSensorsOk null differs from one with false.
     */
    private Long lastErrorTimestamp;
    /**
     * These six, together with lastErrorTimestamp above, form the seven last-event times that
     * equalsIgnoringTimestamps skips.
     */
    private Long lastAlarmTimestamp;
    private Long lastLocalizationTimestamp;
    private Long lastVisitTimestamp;
    private Long lastGpsScanTimestamp;
    private Long lastWifiScanTimestamp;
    private Long lastBluetoothScanTimestamp;
    private Boolean locationSensorsOk;
    private Boolean wifiSensorsOk;
    private Boolean staticPermissionsOk;
    private Boolean runtimePermissionsOk;
    private Boolean pushNotificationPermissionOk;
    private Boolean regularDevice;
    /**
     * irregularityInfo and irregularityBitmap are set and compared independently; nothing in this
     * class ties the text to the bitmap.
     */
    private String irregularityInfo;
    private Long irregularityBitmap;
    /**
     * Stored as given. An empty list and a null list are different values for equals, hashCode and
     * toString.
     */
    private List<String> missingPermissions;
    private Boolean deviceToApRttSupported;
    private Boolean hasPrivacyConsent;
    private String appSignature;
    private String appVersionName;
    /**
     * Held as a 64-bit Long, so version codes wider than int fit without loss.
     */
    private Long appVersionCode;
    private Long appLastUpdateTimestamp;
    private List<String> undeclaredPermissions;
    private Boolean backgroundLocationPermissionOk;
    private String privacyConsentInfo;
    private Boolean visitsEnabled;
    private String visitsInfo;
    /**
     * Boxed so that an unset bucket, null, stays distinct from every bucket number; Integer equals
     * and hashCode work by value.
     */
    private Integer standbyBucket;
    /**
     * Compared and hashed through UserConsent's own equals and hashCode, so what counts as the
     * same consent is decided in that class.
     */
    private UserConsent userConsent;
    /**
     * deviceModel and deviceManufacturer are compared as exact strings; String equals is
     * case-sensitive, so "Pixel" and "pixel" differ.
     */
    private String deviceModel;
    private String deviceManufacturer;

    /**
     * Copies each builder field once. The event keeps no link to the builder, so setter calls made
     * on the same builder afterwards do not reach an event already built.
     */
    private HealthEvent(Builder builder)
    {
        // Assignments run in a different order from the field declarations; a field added to the
        // class needs its own line here, since the fields are not final and a missed one is left
        // null without any compiler error.
        this.lastErrorTimestamp = builder.lastErrorTimestamp;
        this.lastAlarmTimestamp = builder.lastAlarmTimestamp;
        this.lastLocalizationTimestamp = builder.lastLocalizationTimestamp;
        this.lastVisitTimestamp = builder.lastVisitTimestamp;
        this.lastGpsScanTimestamp = builder.lastGpsScanTimestamp;
        this.lastWifiScanTimestamp = builder.lastWifiScanTimestamp;
        this.lastBluetoothScanTimestamp = builder.lastBluetoothScanTimestamp;
        this.locationSensorsOk = builder.locationSensorsOk;
        this.wifiSensorsOk = builder.wifiSensorsOk;
        this.staticPermissionsOk = builder.staticPermissionsOk;
        this.runtimePermissionsOk = builder.runtimePermissionsOk;
        this.regularDevice = builder.regularDevice;
        this.irregularityInfo = builder.irregularityInfo;
        this.irregularityBitmap = builder.irregularityBitmap;
        this.missingPermissions = builder.missingPermissions;
        this.deviceToApRttSupported = builder.deviceToApRttSupported;
        this.hasPrivacyConsent = builder.hasPrivacyConsent;
        this.privacyConsentInfo = builder.privacyConsentInfo;
        this.visitsEnabled = builder.visitsEnabled;
        this.visitsInfo = builder.visitsInfo;
        this.standbyBucket = builder.standbyBucket;
        this.appSignature = builder.appSignature;
        this.appVersionName = builder.appVersionName;
        this.appVersionCode = builder.appVersionCode;
        this.appLastUpdateTimestamp = builder.appLastUpdateTimestamp;
        this.undeclaredPermissions = builder.undeclaredPermissions;
        this.backgroundLocationPermissionOk = builder.backgroundLocationPermissionOk;
        this.pushNotificationPermissionOk = builder.pushNotificationPermissionOk;
        this.userConsent = builder.userConsent;
        this.deviceModel = builder.deviceModel;
        this.deviceManufacturer = builder.deviceManufacturer;
    }

    /**
     * Unboxing a null return, as in long t = event.getLastErrorTimestamp(), throws
     * NullPointerException, so check for null first.
     */
    public Long getLastErrorTimestamp()
    {
        return lastErrorTimestamp;
    }

    public Long getLastAlarmTimestamp()
    {
        return lastAlarmTimestamp;
    }

    public Long getLastLocalizationTimestamp()
    {
        return lastLocalizationTimestamp;
    }

    public Long getLastVisitTimestamp()
    {
        return lastVisitTimestamp;
    }

    public Long getLastGpsScanTimestamp()
    {
        return lastGpsScanTimestamp;
    }

    public Long getLastWifiScanTimestamp()
    {
        return lastWifiScanTimestamp;
    }

    public Long getLastBluetoothScanTimestamp() { return lastBluetoothScanTimestamp; }

    /**
     * The Boolean getters work the same way: if (event.getLocationSensorsOk()) throws
     * NullPointerException when the flag was never set, while
     * Boolean.TRUE.equals(event.getLocationSensorsOk()) treats null as not true.
     */
    public Boolean getLocationSensorsOk()
    {
        return locationSensorsOk;
    }

    public Boolean getWifiSensorsOk()
    {
        return wifiSensorsOk;
    }

    public Boolean getStaticPermissionsOk()
    {
        return staticPermissionsOk;
    }

    public Boolean getRuntimePermissionsOk()
    {
        return runtimePermissionsOk;
    }

    public Boolean getRegularDevice() { return regularDevice; }

    public String getIrregularityInfo() { return irregularityInfo; }

    public Long getIrregularityBitmap() { return irregularityBitmap; }

    /**
     * Getters return the stored objects themselves, not copies. A caller that modifies a returned
     * list alters this event.
     */
    public List<String> getMissingPermissions() { return missingPermissions; }

    public Boolean getDeviceToApRttSupported() { return deviceToApRttSupported; }

    public Boolean getHasPrivacyConsent() { return hasPrivacyConsent; }

    public String getAppSignature() { return appSignature; }

    public String getAppVersionName() { return appVersionName; }

    public Long getAppVersionCode() { return appVersionCode; }

    public Long getAppLastUpdateTimestamp() { return appLastUpdateTimestamp; }

    /**
     * Same sharing as getMissingPermissions: the returned list is the one this event holds.
     */
    public List<String> getUndeclaredPermissions() { return undeclaredPermissions; }

    public Boolean getBackgroundLocationPermissionOk() { return backgroundLocationPermissionOk; }

    public Boolean getPushNotificationPermissionOk() {return pushNotificationPermissionOk;}

    public String getPrivacyConsentInfo() { return privacyConsentInfo; }

    public Boolean getVisitsEnabled() { return visitsEnabled; }

    public String getVisitsInfo() { return visitsInfo; }

    /**
     * int bucket = event.getStandbyBucket() throws NullPointerException when no bucket was set.
     */
    public Integer getStandbyBucket() { return standbyBucket; }

    /**
     * Returns the shared UserConsent object; changes made through this reference show in this
     * event and in every other event built with the same object.
     */
    public UserConsent getUserConsent() {
        return userConsent;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a HealthEvent.
     * All 31 fields take part, including the seven last-event timestamps. Two snapshots of an
     * unchanged device taken at different times therefore compare unequal. A field added to the
     * class must be added here and to hashCode. It must also go into equalsIgnoringTimestamps
     * unless it is a last-event timestamp.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // getClass rather than instanceof keeps equals symmetric when a subclass instance is on
        // either side.
        if (o == null || getClass() != o.getClass()) return false;

        // The cast cannot fail, because the class check above has already passed.
        HealthEvent that = (HealthEvent) o;

        // Null-safe comparison: both null counts as a match and one null as a mismatch. Otherwise
        // the field's own equals decides. Long equals compares values, so two separately boxed 5L
        // values match.
        if (lastErrorTimestamp != null ? !lastErrorTimestamp.equals(that.lastErrorTimestamp) : that.lastErrorTimestamp != null)
            return false;
        // lastAlarmTimestamp through lastBluetoothScanTimestamp, like lastErrorTimestamp, make two
        // readings of identical state unequal here; equalsIgnoringTimestamps is the comparison
        // that skips them.
        if (lastAlarmTimestamp != null ? !lastAlarmTimestamp.equals(that.lastAlarmTimestamp) : that.lastAlarmTimestamp != null)
            return false;
        if (lastLocalizationTimestamp != null ? !lastLocalizationTimestamp.equals(that.lastLocalizationTimestamp) : that.lastLocalizationTimestamp != null)
            return false;
        if (lastVisitTimestamp != null ? !lastVisitTimestamp.equals(that.lastVisitTimestamp) : that.lastVisitTimestamp != null)
            return false;
        if (lastGpsScanTimestamp != null ? !lastGpsScanTimestamp.equals(that.lastGpsScanTimestamp) : that.lastGpsScanTimestamp != null)
            return false;
        if (lastWifiScanTimestamp != null ? !lastWifiScanTimestamp.equals(that.lastWifiScanTimestamp) : that.lastWifiScanTimestamp != null)
            return false;
        if (lastBluetoothScanTimestamp != null ? !lastBluetoothScanTimestamp.equals(that.lastBluetoothScanTimestamp) : that.lastBluetoothScanTimestamp != null)
            return false;
        // Boolean equals compares values, so Boolean.TRUE matches any boxed true regardless of
        // which object holds it.
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        // String equals is exact, so surrounding spaces or a change of case make the events
        // unequal.
        if (irregularityInfo != null ? !irregularityInfo.equals(that.irregularityInfo) : that.irregularityInfo != null)
            return false;
        if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that.irregularityBitmap != null)
            return false;
        // List equality is order-sensitive. The same permissions listed in a different order make
        // the events unequal.
        if (missingPermissions != null ? !missingPermissions.equals(that.missingPermissions) : that.missingPermissions != null)
            return false;
        // deviceToApRttSupported and hasPrivacyConsent follow the same three-way match: TRUE with
        // TRUE, FALSE with FALSE, null with null.
        if (deviceToApRttSupported != null ? !deviceToApRttSupported.equals(that.deviceToApRttSupported) : that.deviceToApRttSupported != null)
            return false;
        if (hasPrivacyConsent != null ? !hasPrivacyConsent.equals(that.hasPrivacyConsent) : that.hasPrivacyConsent != null)
            return false;
        if (appSignature != null ? !appSignature.equals(that.appSignature) : that.appSignature != null)
            return false;
        if (appVersionName != null ? !appVersionName.equals(that.appVersionName) : that.appVersionName != null)
            return false;
        // appVersionCode and appLastUpdateTimestamp are Longs compared by value, never by
        // reference.
        if (appVersionCode != null ? !appVersionCode.equals(that.appVersionCode) : that.appVersionCode != null)
            return false;
        if (appLastUpdateTimestamp != null ? !appLastUpdateTimestamp.equals(that.appLastUpdateTimestamp) : that.appLastUpdateTimestamp != null)
            return false;
        // undeclaredPermissions is compared like missingPermissions, element by element and in
        // order.
        if (undeclaredPermissions != null ? !undeclaredPermissions.equals(that.undeclaredPermissions) : that.undeclaredPermissions != null)
            return false;
        // backgroundLocationPermissionOk and pushNotificationPermissionOk are separate flags;
        // nothing in this class derives them from runtimePermissionsOk.
        if (backgroundLocationPermissionOk != null ? !backgroundLocationPermissionOk.equals(that.backgroundLocationPermissionOk) : that.backgroundLocationPermissionOk != null)
            return false;
        if (pushNotificationPermissionOk != null ? !pushNotificationPermissionOk.equals(that.pushNotificationPermissionOk) : that.pushNotificationPermissionOk != null)
            return false;
        // privacyConsentInfo and visitsInfo are free text compared exactly, so any change in
        // wording makes events unequal.
        if (privacyConsentInfo != null ? !privacyConsentInfo.equals(that.privacyConsentInfo) : that.privacyConsentInfo != null)
            return false;
        if (visitsEnabled != null ? !visitsEnabled.equals(that.visitsEnabled) : that.visitsEnabled != null)
            return false;
        if (visitsInfo != null ? !visitsInfo.equals(that.visitsInfo) : that.visitsInfo != null)
            return false;
        // Integer equals compares values; == on two boxed Integers above 127 can be false even
        // when they hold the same number.
        if (standbyBucket != null ? !standbyBucket.equals(that.standbyBucket) : that.standbyBucket != null)
            return false;
        // Uses UserConsent.equals; if that class does not override it, only the very same
        // UserConsent object matches.
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null)
            return false;
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null)
            return false;
        // The last field's comparison is returned directly instead of being followed by return
        // true.
        return deviceManufacturer != null ? deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer == null;

    }

    /**
     * Folds exactly the fields equals compares, which keeps equal events at equal hashes. Each
     * step multiplies the running value by 31, wrapping on int overflow, and adds the next field's
     * hash, with null contributing 0. With every field null the result is 0. With only deviceModel
     * set to "x" (hash 120), the result is 31 * 0 + 120 = 120 after deviceModel, then 31 * 120 + 0
     * = 3720 after the null deviceManufacturer.
     */
    @Override
    public int hashCode()
    {
        // Starts from the first field's hash with no seed; an event with only lastErrorTimestamp
        // set to 5L ends at 5 times 31 to the 30th power, wrapped to int, since thirty later steps
        // each multiply by 31.
        int result = lastErrorTimestamp != null ? lastErrorTimestamp.hashCode() : 0;
        // Each step multiplies by 31 before adding, so for fields a then b the value is 31 *
        // hash(a) + hash(b), and swapping values between two fields of the same type usually
        // changes the result.
        result = 31 * result + (lastAlarmTimestamp != null ? lastAlarmTimestamp.hashCode() : 0);
        result = 31 * result + (lastLocalizationTimestamp != null ? lastLocalizationTimestamp.hashCode() : 0);
        result = 31 * result + (lastVisitTimestamp != null ? lastVisitTimestamp.hashCode() : 0);
        result = 31 * result + (lastGpsScanTimestamp != null ? lastGpsScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastWifiScanTimestamp != null ? lastWifiScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastBluetoothScanTimestamp != null ? lastBluetoothScanTimestamp.hashCode() : 0);
        // Boolean hashCode is 1231 for true and 1237 for false, so true, false and null, which
        // adds 0, all contribute differently.
        result = 31 * result + (locationSensorsOk != null ? locationSensorsOk.hashCode() : 0);
        result = 31 * result + (wifiSensorsOk != null ? wifiSensorsOk.hashCode() : 0);
        result = 31 * result + (staticPermissionsOk != null ? staticPermissionsOk.hashCode() : 0);
        result = 31 * result + (runtimePermissionsOk != null ? runtimePermissionsOk.hashCode() : 0);
        result = 31 * result + (regularDevice != null ? regularDevice.hashCode() : 0);
        result = 31 * result + (irregularityInfo != null ? irregularityInfo.hashCode() : 0);
        // Long hashCode folds the high and low 32 bits with XOR; for a small non-negative value
        // such as a bitmap of 11 it is 11.
        result = 31 * result + (irregularityBitmap != null ? irregularityBitmap.hashCode() : 0);
        // List hashCode is built from the elements in order, matching the order-sensitive list
        // comparison in equals.
        result = 31 * result + (missingPermissions != null ? missingPermissions.hashCode() : 0);
        result = 31 * result + (deviceToApRttSupported != null ? deviceToApRttSupported.hashCode() : 0);
        result = 31 * result + (hasPrivacyConsent != null ? hasPrivacyConsent.hashCode() : 0);
        result = 31 * result + (appSignature != null ? appSignature.hashCode() : 0);
        result = 31 * result + (appVersionName != null ? appVersionName.hashCode() : 0);
        result = 31 * result + (appVersionCode != null ? appVersionCode.hashCode() : 0);
        result = 31 * result + (appLastUpdateTimestamp != null ? appLastUpdateTimestamp.hashCode() : 0);
        result = 31 * result + (undeclaredPermissions != null ? undeclaredPermissions.hashCode() : 0);
        result = 31 * result + (backgroundLocationPermissionOk != null ? backgroundLocationPermissionOk.hashCode() : 0);
        result = 31 * result + (pushNotificationPermissionOk != null ? pushNotificationPermissionOk.hashCode() : 0);
        result = 31 * result + (privacyConsentInfo != null ? privacyConsentInfo.hashCode() : 0);
        result = 31 * result + (visitsEnabled != null ? visitsEnabled.hashCode() : 0);
        result = 31 * result + (visitsInfo != null ? visitsInfo.hashCode() : 0);
        result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
        // Relies on UserConsent.hashCode agreeing with UserConsent.equals, or equal events could
        // hash differently.
        result = 31 * result + (userConsent != null ? userConsent.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        // Ends on deviceManufacturer, the same field on which equals ends.
        result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
        return result;
    }

    // Like equals, but ignores the seven last-event timestamps
    public boolean equalsIgnoringTimestamps(Object o)
    {
        // No hashCode pairs with this method. Two events equal here may still hash differently
        // because hashCode includes the timestamps, so this comparison cannot drive a hash set or
        // map key.
        if (this == o) return true;
        // Same exact-class rule as equals, so a subclass instance returns false.
        if (o == null || getClass() != o.getClass()) return false;

        HealthEvent that = (HealthEvent) o;

        // The remaining checks match equals field for field and in the same order. Keep both
        // methods in step when fields change.
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        // regularDevice, irregularityInfo and irregularityBitmap stay in this comparison, so a
        // change in any of them makes it return false even though timestamps are skipped.
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        if (irregularityInfo != null ? !irregularityInfo.equals(that.irregularityInfo) : that.irregularityInfo != null)
            return false;
        if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that.irregularityBitmap != null)
            return false;
        // Both permission lists remain compared, so a permission newly granted or revoked between
        // two readings makes them differ here.
        if (missingPermissions != null ? !missingPermissions.equals(that.missingPermissions) : that.missingPermissions != null)
            return false;
        if (deviceToApRttSupported != null ? !deviceToApRttSupported.equals(that.deviceToApRttSupported) : that.deviceToApRttSupported != null)
            return false;
        if (hasPrivacyConsent != null ? !hasPrivacyConsent.equals(that.hasPrivacyConsent) : that.hasPrivacyConsent != null)
            return false;
        if (appSignature != null ? !appSignature.equals(that.appSignature) : that.appSignature != null)
            return false;
        // App version name and code are still compared, so readings from two app versions differ
        // here.
        if (appVersionName != null ? !appVersionName.equals(that.appVersionName) : that.appVersionName != null)
            return false;
        if (appVersionCode != null ? !appVersionCode.equals(that.appVersionCode) : that.appVersionCode != null)
            return false;
        // appLastUpdateTimestamp is still compared; only the seven last-event times are skipped.
        // An app update therefore makes two otherwise identical events differ here.
        if (appLastUpdateTimestamp != null ? !appLastUpdateTimestamp.equals(that.appLastUpdateTimestamp) : that.appLastUpdateTimestamp != null)
            return false;
        if (undeclaredPermissions != null ? !undeclaredPermissions.equals(that.undeclaredPermissions) : that.undeclaredPermissions != null)
            return false;
        if (backgroundLocationPermissionOk != null ? !backgroundLocationPermissionOk.equals(that.backgroundLocationPermissionOk) : that.backgroundLocationPermissionOk != null)
            return false;
        if (pushNotificationPermissionOk != null ? !pushNotificationPermissionOk.equals(that.pushNotificationPermissionOk) : that.pushNotificationPermissionOk != null)
            return false;
        if (privacyConsentInfo != null ? !privacyConsentInfo.equals(that.privacyConsentInfo) : that.privacyConsentInfo != null)
            return false;
        if (visitsEnabled != null ? !visitsEnabled.equals(that.visitsEnabled) : that.visitsEnabled != null)
            return false;
        if (visitsInfo != null ? !visitsInfo.equals(that.visitsInfo) : that.visitsInfo != null)
            return false;
        // standbyBucket is compared too, so a bucket change between two readings makes them differ
        // here.
        if (standbyBucket != null ? !standbyBucket.equals(that.standbyBucket) : that.standbyBucket != null)
            return false;
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null)
            return false;
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null)
            return false;
        // Reaching this line means all 23 earlier non-timestamp fields matched; the result now
        // rests on deviceManufacturer alone.
        return deviceManufacturer != null ? deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer == null;

    }

    /**
     * Output starts with "HealthEvent{", not the class name. String fields are wrapped in single
     * quotes, so a null string prints as 'null' and cannot be told apart from the text "null".
     * Lists and userConsent print through their own toString.
     */
    @Override
    public String toString()
    {
        // Wrapped numbers and flags print unquoted, so an unset timestamp shows as
        // lastErrorTimestamp=null, and every one of the 31 fields appears in the output,
        // appSignature and the device strings included.
        return "HealthEvent{" +
                "lastErrorTimestamp=" + lastErrorTimestamp +
                ", lastAlarmTimestamp=" + lastAlarmTimestamp +
                ", lastLocalizationTimestamp=" + lastLocalizationTimestamp +
                ", lastVisitTimestamp=" + lastVisitTimestamp +
                ", lastGpsScanTimestamp=" + lastGpsScanTimestamp +
                ", lastWifiScanTimestamp=" + lastWifiScanTimestamp +
                ", lastBluetoothScanTimestamp=" + lastBluetoothScanTimestamp +
                ", locationSensorsOk=" + locationSensorsOk +
                ", wifiSensorsOk=" + wifiSensorsOk +
                ", staticPermissionsOk=" + staticPermissionsOk +
                ", runtimePermissionsOk=" + runtimePermissionsOk +
                ", regularDevice=" + regularDevice +
                ", irregularityInfo='" + irregularityInfo + '\'' +
                ", irregularityBitmap=" + irregularityBitmap +
                ", missingPermissions=" + missingPermissions +
                ", deviceToApRttSupported=" + deviceToApRttSupported +
                ", hasPrivacyConsent=" + hasPrivacyConsent +
                ", appSignature='" + appSignature + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appLastUpdateTimestamp=" + appLastUpdateTimestamp +
                ", undeclaredPermissions=" + undeclaredPermissions +
                ", backgroundLocationPermissionOk=" + backgroundLocationPermissionOk +
                ", pushNotificationPermissionOk=" + pushNotificationPermissionOk +
                ", privacyConsentInfo='" + privacyConsentInfo + '\'' +
                ", visitsEnabled=" + visitsEnabled +
                ", visitsInfo='" + visitsInfo + '\'' +
                ", standbyBucket=" + standbyBucket +
                ", userConsent=" + userConsent+
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                '}';
    }

    /**
     * Mutable, unsynchronized collector for the 31 fields. Every field is optional and nothing is
     * validated, so build() with no setter called yields an event whose fields are all null. Each
     * setter returns this for chaining and overwrites any earlier value, so the last call wins.
     * Passing null clears a field.
     */
    public static class Builder
    {
        /**
         * Mirrors the event's 31 fields one for one; the private constructor reads these directly,
         * so a field added here must also be copied there.
         */
        private Long lastErrorTimestamp;
        private Long lastAlarmTimestamp;
        private Long lastLocalizationTimestamp;
        private Long lastVisitTimestamp;
        private Long lastGpsScanTimestamp;
        private Long lastWifiScanTimestamp;
        private Long lastBluetoothScanTimestamp;
        private Boolean locationSensorsOk;
        private Boolean wifiSensorsOk;
        private Boolean staticPermissionsOk;
        private Boolean runtimePermissionsOk;
        private Boolean regularDevice;
        private String irregularityInfo;
        private Long irregularityBitmap;
        private List<String> missingPermissions;
        private Boolean deviceToApRttSupported;
        private Boolean hasPrivacyConsent;
        private String appSignature;
        private String appVersionName;
        private Long appVersionCode;
        private Long appLastUpdateTimestamp;
        private List<String> undeclaredPermissions;
        private Boolean backgroundLocationPermissionOk;
        private Boolean pushNotificationPermissionOk;
        private String privacyConsentInfo;
        private Boolean visitsEnabled;
        private String visitsInfo;
        private Integer standbyBucket;
        private UserConsent userConsent;
        private String deviceModel;
        private String deviceManufacturer;

        /**
         * Timestamps are stored as given, with no check for zero, negative or future values.
         */
        public Builder setLastErrorTimestamp(Long lastErrorTimestamp)
        {
            this.lastErrorTimestamp = lastErrorTimestamp;
            return this;
        }

        public Builder setLastAlarmTimestamp(Long lastAlarmTimestamp)
        {
            this.lastAlarmTimestamp = lastAlarmTimestamp;
            return this;
        }

        public Builder setLastLocalizationTimestamp(Long lastLocalizationTimestamp)
        {
            this.lastLocalizationTimestamp = lastLocalizationTimestamp;
            return this;
        }

        public Builder setLastVisitTimestamp(Long lastVisitTimestamp)
        {
            this.lastVisitTimestamp = lastVisitTimestamp;
            return this;
        }

        public Builder setLastGpsScanTimestamp(Long lastGpsScanTimestamp)
        {
            this.lastGpsScanTimestamp = lastGpsScanTimestamp;
            return this;
        }

        public Builder setLastWifiScanTimestamp(Long lastWifiScanTimestamp)
        {
            this.lastWifiScanTimestamp = lastWifiScanTimestamp;
            return this;
        }

        /**
         * The parameter is named ts but sets lastBluetoothScanTimestamp, the seventh last-event
         * time.
         */
        public Builder setLastBluetoothScanTimestamp(Long ts) {

            this.lastBluetoothScanTimestamp = ts;
            return this;
        }

        /**
         * Sensor and permission flags accept any Boolean, and nothing checks them against each
         * other.
         */
        public Builder setLocationSensorsOk(Boolean locationSensorsOk)
        {
            this.locationSensorsOk = locationSensorsOk;
            return this;
        }

        public Builder setWifiSensorsOk(Boolean wifiSensorsOk)
        {
            this.wifiSensorsOk = wifiSensorsOk;
            return this;
        }

        public Builder setStaticPermissionsOk(Boolean staticPermissionsOk)
        {
            this.staticPermissionsOk = staticPermissionsOk;
            return this;
        }

        public Builder setRuntimePermissionsOk(Boolean runtimePermissionsOk)
        {
            this.runtimePermissionsOk = runtimePermissionsOk;
            return this;
        }

        public Builder setRegularDevice(Boolean regularDevice)
        {
            this.regularDevice = regularDevice;
            return this;
        }

        public Builder setDeviceToApRttSupported(Boolean supported)
        {
            this.deviceToApRttSupported = supported;
            return this;
        }

        /**
         * hasPrivacyConsent, privacyConsentInfo and userConsent are set separately and never
         * checked against one another.
         */
        public Builder setHasPrivacyConsent(Boolean hasPrivacyConsent)
        {
            this.hasPrivacyConsent = hasPrivacyConsent;
            return this;
        }

        /**
         * visitsEnabled and visitsInfo are likewise independent values.
         */
        public  Builder setVisitsEnabled(Boolean enabled)
        {
            this.visitsEnabled = enabled;
            return this;
        }

        public  Builder setIrregularityInfo(String info)
        {
            this.irregularityInfo = info;
            return this;
        }

        /**
         * The bitmap is stored whole as a Long; no bit is read or tested here.
         */
        public  Builder setIrregularityBitmap(Long bitmap)
        {
            this.irregularityBitmap = bitmap;
            return this;
        }

        /**
         * The list is kept by reference and handed by reference to every event built afterwards.
         * All of those events see later changes to it.
         */
        public  Builder setMissingPermissions(List<String> missingPermissions)
        {
            this.missingPermissions = missingPermissions;
            return this;
        }

        /**
         * The same sharing applies here: a caller that keeps editing the list after this call must
         * pass a copy if built events should not change.
         */
        public Builder setUndeclaredPermissions(List<String> undeclaredPermissions)
        {
            this.undeclaredPermissions = undeclaredPermissions;
            return this;
        }

        public Builder setPrivacyConsentInfo(String info)
        {
            this.privacyConsentInfo = info;
            return this;
        }

        public Builder setVisitsInfo(String info)
        {
            this.visitsInfo = info;
            return this;
        }

        /**
         * Any String is accepted, the empty one included, and equals later compares it exactly.
         */
        public Builder setAppSignature(String appSignature)
        {
            this.appSignature = appSignature;
            return this;
        }

        public Builder setAppVersionName(String appVersionName)
        {
            this.appVersionName = appVersionName;
            return this;
        }

        /**
         * Device strings are kept without trimming or case change, which matters because equals
         * compares them exactly.
         */
        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        public Builder setAppVersionCode(Long appVersionCode)
        {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setAppLastUpdateTimestamp(Long appLastUpdateTimestamp)
        {
            this.appLastUpdateTimestamp = appLastUpdateTimestamp;
            return this;
        }

        public  Builder setBackgroundLocationPermissionOk(Boolean backgroundLocationPermissionOk)
        {
            this.backgroundLocationPermissionOk = backgroundLocationPermissionOk;
            return this;
        }

        public Builder setPushNotificationPermissionOk(Boolean pushNotificationPermissionOk)
        {
            this.pushNotificationPermissionOk = pushNotificationPermissionOk;
            return this;
        }

        /**
         * Any Integer is accepted; no range of bucket values is enforced here.
         */
        public Builder setStandbyBucket(Integer standbyBucket) {
            this.standbyBucket = standbyBucket;
            return this;
        }

        /**
         * The UserConsent object is passed to the event as is, with the same sharing as the lists.
         */
        public Builder setUserConsent(UserConsent userConsent) {
            this.userConsent = userConsent;
            return this;
        }

        /**
         * Can be called repeatedly. Each call returns a new event carrying the builder's current
         * values. Events from the same builder share any list or UserConsent set on it.
         */
        public HealthEvent build()
        {
            // The constructor reads every builder field, so a builder shared between threads must
            // not be changed while build runs.
            return new HealthEvent(this);
        }
    }

}
