/*
 * Tracks the health of location collection and turns it into HealthEvent snapshots. It covers
 * permissions, consent, sensor availability, device irregularity, app package details and the
 * times of recent errors, wake-ups, localizations, visits and scans. Event-bus listeners each
 * update a few fields and store the current snapshot in HealthEventStore, while wake-up and
 * location-permission events, and onStart, run refreshAll, which re-reads every provider and may
 * then publish the snapshot on the bus. Publishing is throttled by shouldPublish, which compares
 * against the last published snapshot and its elapsed-realtime timestamp kept in the same store.
 * start restores fields from the stored snapshot and subscribes the listeners; onStop unsubscribes
 * them, clears every field and stops the component.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.ErrorEvent;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.UserConsent;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Instances come only from Builder, since the constructor is private. State fields are boxed so
 * that null can mean a value not yet known: they start null, are filled from the stored snapshot
 * or the providers, and return to null in onStop.
 */
public class LocationStateManager extends LifecycleComponent
{
    //region Constants

    private static final String TAG = LogTags.forClass( LocationStateManager.class );

    /**
     * Longest time an unchanged snapshot goes without being republished: 8 hours, or 28,800,000
     * ms, measured on the elapsed-realtime clock in shouldPublish.
     */
    private static final long MAX_AGE = TimeUnit.HOURS.toMillis( 8 );

    /**
     * Permissions checked against the app's declared permissions. Any entry not declared is
     * reported as undeclared by getUndeclaredPermissions.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
            "com.google.android.gms.permission.WRITE_EXTERNAL_STORAGE"
    };

    //endregion

    //region Variables

    @VisibleForTesting
    Long lastErrorTimestamp;
    @VisibleForTesting
    Long lastAlarmTimestamp;
    @VisibleForTesting
    Long lastLocalizationTimestamp;
    @VisibleForTesting
    Long lastVisitTimestamp;
    @VisibleForTesting
    Long lastGpsScanTimestamp;
    @VisibleForTesting
    Long lastWifiScanTimestamp;
    @VisibleForTesting
    Long lastBluetoothScanTimestamp;
    /**
     * The sensor flags here and the RTT flag are written by updateSensorsState on each refreshAll.
     * They stay null until the first refresh or restore after construction or clearState.
     */
    @VisibleForTesting
    Boolean locationSensorsOk;
    @VisibleForTesting
    Boolean wifiSensorsOk;
    @VisibleForTesting
    Boolean staticPermissionsOk;
    @VisibleForTesting
    Boolean runtimePermissionsOk;

    @VisibleForTesting
    Boolean backgroundLocationPermissionOk;
    /**
     * Set only by its own listener and by the restore in start, never by refreshAll. Its null
     * value is how that listener tells a first report from later ones.
     */
    @VisibleForTesting
    Boolean pushNotificationPermissionOk;

    @VisibleForTesting
    Boolean regularDevice;
    /**
     * Raw text from powerModeProvider; regularDevice is derived from it and is true only for the
     * exact value "regular".
     */
    @VisibleForTesting
    String irregularityInfo;
    @VisibleForTesting
    Long irregularityBitmap;

    /**
     * Replaced by a new list on each permission update and never modified in place afterwards.
     */
    @VisibleForTesting
    List<String> missingPermissions;
    @VisibleForTesting
    Boolean deviceToApRttSupported;
    @VisibleForTesting
    Boolean hasPrivacyConsent;
    @VisibleForTesting
    String appSignature;
    @VisibleForTesting
    String appVersionName;
    @VisibleForTesting
    Long appVersionCode;
    @VisibleForTesting
    Long appLastUpdateTimestamp;
    /**
     * Unlike missingPermissions, which each refresh sets to a list that may be empty, this can
     * hold null.
     */
    @VisibleForTesting
    List<String> undeclaredPermissions;
    @VisibleForTesting
    String privacyConsentInfo;
    @VisibleForTesting
    Boolean visitsEnabled;
    @VisibleForTesting
    String visitsInfo;
    /**
     * Filled only by the standby-bucket reply listener and by restore in start, not by refreshAll.
     */
    @VisibleForTesting
    Integer standbyBucket;

    @VisibleForTesting
    UserConsent userConsent;

    //endregion

    //region Dependencies

    @VisibleForTesting
    HealthEventStore store;

    /**
     * Copied from the Builder and queried only in the update methods. refreshAll calls each of the
     * seven, so all must be set before start.
     */
    private LocationSource wifiProvider;
    private ConnectivityProvider connectivityProvider;
    private LocationSettings permissionProvider;
    private ConsentManager settingsProvider;
    private ToggleState profileProvider;
    private PackageInfoProvider systemInfoProvider;
    private LocationCache powerModeProvider;

    //endregion

    //region Listeners

    @VisibleForTesting
    ServiceLocationListener<ErrorEvent> onSyncListener;
    /**
     * Each listener wraps a handler built in the constructor and is subscribed in start and
     * removed in onStop for exactly one event class; match each field to its event by its type
     * argument.
     */
    @VisibleForTesting
    ServiceLocationListener<WakeUpTriggerEvent> onNetworkListener;
    @VisibleForTesting
    ServiceLocationListener<LocalizationRequestEvent> onCellListener;
    @VisibleForTesting
    ServiceLocationListener<VisitEvent> onWifiListener;
    @VisibleForTesting
    ServiceLocationListener<GpsScanEvent> onSettingsListener;
    @VisibleForTesting
    ServiceLocationListener<WifiScanEvent> onPlaceListener;
    @VisibleForTesting
    ServiceLocationListener<BluetoothScanEvent> onSensorListener;
    /**
     * Also passed as the reply target of the StandbyBucketRequest sent in onStart.
     */
    @VisibleForTesting
    ServiceLocationListener<StandbyBucketReplyEvent> onPowerListener;
    @VisibleForTesting
    ServiceLocationListener<PushNotificationPermissionChangedEvent> onPermissionListener;
    @VisibleForTesting
    ServiceLocationListener<LocationPermissionChangedEvent> onProfileListener;

    //endregion

    private LocationStateManager(Builder builder)
    {
        // The superclass keeps the bus as eventBus, which start, onStop and publishSnapshot use.
        super( builder.eventBus );

        AppContextHolder.initialize( builder.context );

        // Each instance gets its own store on the builder's context; start reads the current
        // snapshot back from it.
        this.store = new HealthEventStore( builder.context );
        this.wifiProvider = builder.wifiProvider;
        this.connectivityProvider = builder.connectivityProvider;
        this.permissionProvider = builder.permissionProvider;
        this.profileProvider = builder.profileProvider;
        this.settingsProvider = builder.settingsProvider;
        this.systemInfoProvider = builder.systemInfoProvider;
        this.powerModeProvider = builder.powerModeProvider;

        onSettingsListener = new ServiceLocationListener<>( new GpsScanHandler( this )
        {
            @Override
            public void onGpsScanEvent(GpsScanEvent event)
            {
                LocationFix fix = event.getGpsFix();
                // Only scan events carrying a fix update the GPS time; with a null fix neither the
                // field nor the store changes.
                if( fix != null )
                {
                    lastGpsScanTimestamp = fix.getTimestamp();

                    // Stores the snapshot as current without going through shouldPublish. Scan and
                    // similar updates therefore never reach the bus on their own; they go out with
                    // the next snapshot that refreshAll publishes.
                    store.setCurrentHealthEvent( buildSnapshot() );
                }
            }

            // Service errors reported to this handler change no state.
            @Override
            public void onResult(ServiceError serviceErrorTyped)
            {
            }
        } );
        onPlaceListener = new ServiceLocationListener<>( new WifiScanHandler( this )
        {
            @Override
            public void onWifiScanEvent(WifiScanEvent event)
            {
                // The Wi-Fi scan time comes from the event itself rather than from the clock at
                // receipt.
                lastWifiScanTimestamp = event.getTimestamp();

                store.setCurrentHealthEvent( buildSnapshot() );
            }

            @Override
            public void onResult(ServiceError serviceErrorTyped)
            {
                //do nothing
            }
        } );
        onSensorListener = new ServiceLocationListener<>( new BluetoothScanHandler( this )
        {
            @Override
            public void onScanResults(Collection<BluetoothScanResult> results, long timestamp)
            {
                // Only the time passed with the results is kept; the results themselves are not
                // stored.
                lastBluetoothScanTimestamp = timestamp;

                store.setCurrentHealthEvent( buildSnapshot() );
            }

            @Override
            public void onResult(ServiceError result)
            {
                //do nothing
            }
        } );

        onSyncListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<ErrorEvent>( this )
        {

            @Override
            public void onEvent(ErrorEvent event)
            {
                // The error time is the wall clock at receipt, not a value from the event, unlike
                // the alarm, visit and scan times.
                lastErrorTimestamp = System.currentTimeMillis();

                store.setCurrentHealthEvent( buildSnapshot() );
            }
        } );
        onNetworkListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<WakeUpTriggerEvent>( this )
        {

            @Override
            public void onEvent(WakeUpTriggerEvent event)
            {
                // Records the alarm time before refreshAll, so the snapshot it may publish already
                // carries this wake-up.
                lastAlarmTimestamp = event.getTimestamp();

                refreshAll();
            }
        } );
        onCellListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<LocalizationRequestEvent>( this )
        {
            @Override
            public void onEvent(LocalizationRequestEvent event)
            {
                // Uses the wall clock at receipt; the request event's contents are not read.
                lastLocalizationTimestamp = System.currentTimeMillis();

                store.setCurrentHealthEvent( buildSnapshot() );
            }
        } );
        onWifiListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<VisitEvent>( this )
        {
            @Override
            public void onEvent(VisitEvent event)
            {
                // The visit time is taken from the event's own timestamp.
                lastVisitTimestamp = event.getEventTimestamp();

                store.setCurrentHealthEvent( buildSnapshot() );
            }
        } );
        onPowerListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<StandbyBucketReplyEvent>( this )
        {
            @Override
            public void onEvent(StandbyBucketReplyEvent event)
            {
                // Holds the standby bucket reported by the mode event.
                standbyBucket = event.getStandbyBucket();

                store.setCurrentHealthEvent( buildSnapshot() );
            }
        } );
        onProfileListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<LocationPermissionChangedEvent>( this )
        {
            @Override
            public void onEvent(LocationPermissionChangedEvent event)
            {
                // The event's contents are unused. Any change triggers a full re-read of every
                // provider and a possible publish.
                refreshAll();
            }
        } );
        onPermissionListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter<PushNotificationPermissionChangedEvent>( this )
        {
            @Override
            public void onEvent(PushNotificationPermissionChangedEvent event)
            {
                // The previous value decides the path. If there was none, for example on the first
                // report after a start with no stored value, publishSnapshot runs and may publish.
                // If the value changed, such as true to false, only the current snapshot is
                // stored. If the value is the same, nothing is written.
                Boolean old = pushNotificationPermissionOk;
                pushNotificationPermissionOk = event.isEnabled();

                if( old == null )
                {
                    publishSnapshot();
                }
                else if( old != pushNotificationPermissionOk )
                {
                    store.setCurrentHealthEvent( buildSnapshot() );
                }
            }
        } );
    }

    //region Service Lifecycle

    @Override
    public void start()
    {
        // The superclass start runs first, before state is restored or listeners are added.
        super.start();

        // restore state from the current stored snapshot
        HealthEvent snapshot = store.getCurrentHealthEvent();
        // With no stored snapshot, fields keep their current values, which are null after
        // construction or clearState.
        if( snapshot != null )
        {
            // Restoring the timestamps lets the age of the last error, alarm and scans carry over
            // from the stored snapshot instead of resetting.
            lastErrorTimestamp = snapshot.getLastErrorTimestamp();
            lastAlarmTimestamp = snapshot.getLastAlarmTimestamp();
            lastLocalizationTimestamp = snapshot.getLastLocalizationTimestamp();
            lastVisitTimestamp = snapshot.getLastVisitTimestamp();
            lastGpsScanTimestamp = snapshot.getLastGpsScanTimestamp();
            lastWifiScanTimestamp = snapshot.getLastWifiScanTimestamp();
            lastBluetoothScanTimestamp = snapshot.getLastBluetoothScanTimestamp();
            // Each field is restored from the snapshot field that buildSnapshot writes it to.
            // Keep this mapping, buildSnapshot and clearState in step.
            locationSensorsOk = snapshot.getLocationSensorsOk();
            wifiSensorsOk = snapshot.getWifiSensorsOk();
            staticPermissionsOk = snapshot.getStaticPermissionsOk();
            runtimePermissionsOk = snapshot.getRuntimePermissionsOk();
            regularDevice = snapshot.getRegularDevice();
            irregularityInfo = snapshot.getIrregularityInfo();
            irregularityBitmap = snapshot.getIrregularityBitmap();
            missingPermissions = snapshot.getMissingPermissions();
            deviceToApRttSupported = snapshot.getDeviceToApRttSupported();
            hasPrivacyConsent = snapshot.getHasPrivacyConsent();
            privacyConsentInfo = snapshot.getPrivacyConsentInfo();
            visitsEnabled = snapshot.getVisitsEnabled();
            visitsInfo = snapshot.getVisitsInfo();
            standbyBucket = snapshot.getStandbyBucket();
            appSignature = snapshot.getAppSignature();
            appVersionName = snapshot.getAppVersionName();
            appVersionCode = snapshot.getAppVersionCode();
            appLastUpdateTimestamp = snapshot.getAppLastUpdateTimestamp();
            undeclaredPermissions = snapshot.getUndeclaredPermissions();
            backgroundLocationPermissionOk = snapshot.getBackgroundLocationPermissionOk();
            pushNotificationPermissionOk = snapshot.getPushNotificationPermissionOk();
            userConsent = snapshot.getUserConsent();
        }

        // register event listeners
        eventBus.subscribe( ErrorEvent.class, onSyncListener );
        // Listeners are added only after the restore, so values they write are not overwritten by
        // the restored ones.
        eventBus.subscribe( WakeUpTriggerEvent.class, onNetworkListener );
        eventBus.subscribe( LocationPermissionChangedEvent.class, onProfileListener );
        eventBus.subscribe( LocalizationRequestEvent.class, onCellListener );
        eventBus.subscribe( VisitEvent.class, onWifiListener );
        eventBus.subscribe( GpsScanEvent.class, onSettingsListener );
        eventBus.subscribe( WifiScanEvent.class, onPlaceListener );
        eventBus.subscribe( BluetoothScanEvent.class, onSensorListener );
        eventBus.subscribe( StandbyBucketReplyEvent.class, onPowerListener );
        eventBus.subscribe( PushNotificationPermissionChangedEvent.class, onPermissionListener );
    }

    @Override
    public void onStart()
    {
        // Refreshes and possibly publishes first, then asks for the standby bucket. The reply
        // reaches onPowerListener, which only stores it, so the bucket appears on the bus with the
        // next published snapshot.
        refreshAll();

        publishEvent( new StandbyBucketRequest( onPowerListener ) );
    }

    @Override
    public void onStop()
    {
        // Removes the same ten event-class and listener pairs that start subscribed.
        eventBus.unsubscribe( ErrorEvent.class, onSyncListener );
        eventBus.unsubscribe( WakeUpTriggerEvent.class, onNetworkListener );
        eventBus.unsubscribe( LocationPermissionChangedEvent.class, onProfileListener );
        eventBus.unsubscribe( LocalizationRequestEvent.class, onCellListener );
        eventBus.unsubscribe( VisitEvent.class, onWifiListener );
        eventBus.unsubscribe( GpsScanEvent.class, onSettingsListener );
        eventBus.unsubscribe( WifiScanEvent.class, onPlaceListener );
        eventBus.unsubscribe( BluetoothScanEvent.class, onSensorListener );
        eventBus.unsubscribe( StandbyBucketReplyEvent.class, onPowerListener );
        eventBus.unsubscribe( PushNotificationPermissionChangedEvent.class, onPermissionListener );

        // Fields are cleared only after all listeners are removed, then the component is stopped.
        clearState();
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    //endregion

    //region Private Methods

    private void refreshAll()
    {
        // All four update methods fill the fields before publishSnapshot builds from them;
        // publishing earlier would send values from the previous refresh.
        updatePermissionsAndConsent();
        updateSensorsState();
        updateIrregularityState();
        updateAppInfo();
        publishSnapshot();
    }

    @VisibleForTesting
    void updatePermissionsAndConsent()
    {
        boolean changeWifiStateGranted = permissionProvider.hasChangeWifiStatePermission();
        boolean receiveBootCompletedGranted = permissionProvider.hasReceiveBootCompletedPermission();
        // Both CHANGE_WIFI_STATE and RECEIVE_BOOT_COMPLETED must be granted for
        // staticPermissionsOk to be true.
        staticPermissionsOk = changeWifiStateGranted && receiveBootCompletedGranted;

        // The background-location result is recorded on every API level but only counts toward
        // runtimePermissionsOk on API 29 and above.
        backgroundLocationPermissionOk = permissionProvider.hasBackgroundLocationPermission();
        boolean runtimePermissionsOK = permissionProvider.hasFineLocationPermission();
        // For example, on API 29 with fine location granted and background denied,
        // runtimePermissionsOk is false; below API 29 the same grants give true.
        if( Validator.isAboveOrEqualsAndroid29() )
        {
            runtimePermissionsOk = runtimePermissionsOK && backgroundLocationPermissionOk;
        }
        else
        {
            runtimePermissionsOk = runtimePermissionsOK;
        }

        // Entries are added in a fixed order: boot, Wi-Fi change, fine location, then background
        // location on API 29+. With everything granted the list is empty, not null.
        List<String> missingStaticPermissions = new ArrayList<>();
        if( !receiveBootCompletedGranted )
        {
            missingStaticPermissions.add( "android.permission.RECEIVE_BOOT_COMPLETED" );
        }
        if( !changeWifiStateGranted )
        {
            missingStaticPermissions.add( "android.permission.CHANGE_WIFI_STATE" );
        }
        if( !runtimePermissionsOK )
        {
            missingStaticPermissions.add( "android.permission.ACCESS_FINE_LOCATION" );
        }
        if( Validator.isAboveOrEqualsAndroid29() && !backgroundLocationPermissionOk )
        {
            missingStaticPermissions.add( "android.permission.ACCESS_BACKGROUND_LOCATION" );
        }
        missingPermissions = missingStaticPermissions;

        // It is null when the provider returns no declared list.
        undeclaredPermissions = getUndeclaredPermissions();

        // Consent, consent info and user consent are all read from settingsProvider on each
        // refresh.
        hasPrivacyConsent = settingsProvider.hasPrivacyConsent();

        privacyConsentInfo = settingsProvider.getPrivacyConsentInfo();

        userConsent = settingsProvider.getUserConsent();

        // The visits flag and the reason they are disabled come from profileProvider; the reason
        // is stored even when the flag is true.
        visitsEnabled = profileProvider.isEnabled();

        visitsInfo = profileProvider.getDisabledReason();
    }

    @VisibleForTesting
    void updateSensorsState()
    {
        // Location sensors count as OK when the provider reports GPS or network location enabled.
        locationSensorsOk = wifiProvider.isGpsOrNetworkEnabled();
        wifiSensorsOk = connectivityProvider.areWifiSensorsOk();
        deviceToApRttSupported = connectivityProvider.isDeviceToApRttSupported();
    }

    @VisibleForTesting
    void updateIrregularityState()
    {
        irregularityInfo = powerModeProvider.getIrregularityInfo();
        // Calling equals on the literal makes a null irregularityInfo give false instead of
        // throwing; any text other than "regular" also gives false.
        regularDevice = "regular".equals( irregularityInfo );
        irregularityBitmap = powerModeProvider.getIrregularityBitmap();
    }

    @SuppressLint("PackageManagerGetSignatures")
    @VisibleForTesting
    void updateAppInfo()
    {
        // Signature, version name, version code and last update time are all re-read from
        // systemInfoProvider on each refresh.
        appSignature = systemInfoProvider.getAppSignature();
        appVersionName = systemInfoProvider.getAppVersionName();
        appVersionCode = systemInfoProvider.getAppVersionCode();
        appLastUpdateTimestamp = systemInfoProvider.getAppLastUpdateTimestamp();
    }

    @VisibleForTesting
    HealthEvent buildSnapshot()
    {
        // A new builder copies every state field, plus Device.MODEL and Device.MANUFACTURER. Those
        // two are not fields, so start does not restore them; they are read fresh on each build.
        return new HealthEvent.Builder()
                .setLastErrorTimestamp( lastErrorTimestamp )
                .setLastAlarmTimestamp( lastAlarmTimestamp )
                .setLastLocalizationTimestamp( lastLocalizationTimestamp )
                .setLastVisitTimestamp( lastVisitTimestamp )
                .setLastGpsScanTimestamp( lastGpsScanTimestamp )
                .setLastWifiScanTimestamp( lastWifiScanTimestamp )
                .setLastBluetoothScanTimestamp( lastBluetoothScanTimestamp )
                .setLocationSensorsOk( locationSensorsOk )
                .setWifiSensorsOk( wifiSensorsOk )
                .setStaticPermissionsOk( staticPermissionsOk )
                .setRuntimePermissionsOk( runtimePermissionsOk )
                .setRegularDevice( regularDevice )
                .setIrregularityInfo( irregularityInfo )
                .setIrregularityBitmap( irregularityBitmap )
                .setMissingPermissions( missingPermissions )
                .setDeviceToApRttSupported( deviceToApRttSupported )
                .setHasPrivacyConsent( hasPrivacyConsent )
                .setPrivacyConsentInfo( privacyConsentInfo )
                .setVisitsEnabled( visitsEnabled )
                .setVisitsInfo( visitsInfo )
                .setStandbyBucket( standbyBucket )
                .setAppSignature( appSignature )
                .setAppVersionName( appVersionName )
                .setAppVersionCode( appVersionCode )
                .setAppLastUpdateTimestamp( appLastUpdateTimestamp )
                .setUndeclaredPermissions( undeclaredPermissions )
                .setBackgroundLocationPermissionOk( backgroundLocationPermissionOk )
                .setPushNotificationPermissionOk( pushNotificationPermissionOk )
                .setUserConsent( userConsent )
                .setDeviceModel( Device.MODEL )
                .setDeviceManufacturer( Device.MANUFACTURER )
                .build();
    }

    @VisibleForTesting
    void publishSnapshot()
    {
        // The current snapshot is stored on every call, whether or not it is published.
        HealthEvent event = buildSnapshot();
        store.setCurrentHealthEvent( event );

        if( shouldPublish( event ) )
        {
            // The last event and its elapsed-realtime time are recorded before publishing, so the
            // next shouldPublish compares against this event.
            store.setLastHealthEvent( event );
            store.setLastHealthEventTimestamp( SystemClock.elapsedRealtime() );
            eventBus.publish( event );
        }
    }

    @VisibleForTesting
    boolean shouldPublish(HealthEvent event)
    {
        // Publishes when there is no last event, when contents differ ignoring timestamps, when
        // TimeUtils reports the stored time and now as out of order, or when MAX_AGE has passed.
        // For example, an unchanged snapshot published at one hour of elapsed realtime is held
        // back at five hours and sent again once TimeUtils reports 8 hours elapsed.
        HealthEvent last = store.getLastHealthEvent();
        if( last == null || !last.equalsIgnoringTimestamps( event ) ||
                TimeUtils.isOutOfOrder( store.getLastHealthEventTimestamp(), SystemClock.elapsedRealtime() )
                || TimeUtils.hasElapsed( store.getLastHealthEventTimestamp(),
                SystemClock.elapsedRealtime(), MAX_AGE ) )
        {
            return true;
        }

        return false;
    }

    @VisibleForTesting
    List<String> getUndeclaredPermissions()
    {
        // Copies the array into an ArrayList because the list from Arrays.asList is fixed-size,
        // and removeAll on it would throw UnsupportedOperationException when removing entries. If
        // all but ACCESS_BACKGROUND_LOCATION are declared, the result is just that one entry.
        List<String> undeclared = new ArrayList<>( Arrays.asList( REQUIRED_PERMISSIONS ) );
        List<String> declaredPermissions = permissionProvider.getDeclaredPermissions();
        if( declaredPermissions != null )
        {
            undeclared.removeAll( declaredPermissions );
            return undeclared;
        }
        // With no declared list from the provider, null is returned instead of the full required
        // list.
        return null;
    }

    private void clearState()
    {
        // Nulls the same fields that start restores, so a later start either reloads them or
        // leaves them unknown until the first refresh.
        lastErrorTimestamp = null;
        lastAlarmTimestamp = null;
        lastLocalizationTimestamp = null;
        lastVisitTimestamp = null;
        lastGpsScanTimestamp = null;
        lastWifiScanTimestamp = null;
        lastBluetoothScanTimestamp = null;
        locationSensorsOk = null;
        wifiSensorsOk = null;
        staticPermissionsOk = null;
        runtimePermissionsOk = null;
        backgroundLocationPermissionOk = null;
        pushNotificationPermissionOk = null;
        regularDevice = null;
        irregularityInfo = null;
        irregularityBitmap = null;
        missingPermissions = null;
        deviceToApRttSupported = null;
        hasPrivacyConsent = null;
        privacyConsentInfo = null;
        visitsEnabled = null;
        visitsInfo = null;
        standbyBucket = null;
        appSignature = null;
        appVersionName = null;
        undeclaredPermissions = null;
        appVersionCode = null;
        appLastUpdateTimestamp = null;
        userConsent = null;
    }

    //endregion

    //region Builder

    public static class Builder
    {
        /**
         * Builder fields default to null and no setter checks its argument.
         */
        private Context context;
        private EventBus eventBus;
        private LocationSource wifiProvider;
        private ConnectivityProvider connectivityProvider;
        private LocationSettings permissionProvider;
        private ConsentManager settingsProvider;
        private ToggleState profileProvider;
        private PackageInfoProvider systemInfoProvider;
        private LocationCache powerModeProvider;

        /**
         * The context and bus are the only values the constructor takes; the providers come
         * through the setters.
         */
        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setWifiProvider(LocationSource wifiProvider)
        {
            this.wifiProvider = wifiProvider;
            return this;
        }

        public Builder setConnectivityProvider(ConnectivityProvider connectivityProvider)
        {
            this.connectivityProvider = connectivityProvider;
            return this;
        }

        public Builder setPermissionProvider(LocationSettings permissionProvider)
        {
            this.permissionProvider = permissionProvider;
            return this;
        }

        public Builder setSettingsProvider(ConsentManager settingsProvider)
        {
            this.settingsProvider = settingsProvider;
            return this;
        }

        public Builder setProfileProvider(ToggleState profileProvider)
        {
            this.profileProvider = profileProvider;
            return this;
        }

        public Builder setSystemInfoProvider(PackageInfoProvider systemInfoProvider)
        {
            this.systemInfoProvider = systemInfoProvider;
            return this;
        }

        public Builder setPowerModeProvider(LocationCache powerModeProvider)
        {
            this.powerModeProvider = powerModeProvider;
            return this;
        }

        public LocationStateManager build()
        {
            // Builds the store and all listeners, but nothing is subscribed until start.
            return new LocationStateManager( this );
        }
    }

    //endregion
}
