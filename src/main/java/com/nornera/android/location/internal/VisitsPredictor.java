/*
 * Places geofences where the device is expected to stay or dwell, and turns their transitions into
 * wake-up triggers, working through request events on its bus. A stationary state with a GPS fix
 * gets an exit geofence at the fix, sized by computeRadius. A transit state gets an exit-and-dwell
 * geofence sized by RadiusCalculator, and a stationary state without a scan sends a GPS scan
 * request whose result returns to locationCallback. An exit reported while the stored state is
 * stationary sets pendingExit, and the next stationary registration then doubles the stored
 * radius, up to the configured maximum. Handlers that register geofences first pass
 * canUpdateGeofences() and canGeofence(); when those fail, onFinish() publishes a removal.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.geofencing.GeofencingPermissions;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collections;

public class VisitsPredictor extends LifecycleComponent
{
    private static final String TAG = LogTags.forClass(VisitsPredictor.class);
    /**
     * Supplies the last StateTransitionEvent through getProfile(). It also keeps the geofence
     * radius between registrations, which computeRadius reads and writes.
     */
    private SettingsStore stateStore;
    private Clock clock;
    private AppConfig settingsStore;
    private ConsentManager connectivityChecker;
    private LocationSettings backgroundSettings;
    @VisibleForTesting
    LocationFix visitLocation;
    @VisibleForTesting
    boolean pendingExit;

    @VisibleForTesting
    ServiceLocationListener<GeofencingEventWrapper> geofenceCallback;
    @VisibleForTesting
    PredictionConfig config;
    /**
     * Keeps the config it was built with; onConfigChanged replaces only the config field.
     */
    @VisibleForTesting
    RadiusCalculator geofenceCalculator;
    @VisibleForTesting
    ServiceLocationListener<StateTransitionEvent> stateCallback;
    @VisibleForTesting
    ServiceLocationListener<GeofencingResult> requestCallback;
    /**
     * Not subscribed on the bus in start(). It receives results only through the GpsScanRequest
     * created in handleStateChange.
     */
    @VisibleForTesting
    ServiceLocationListener<GpsScanEvent> locationCallback;
    @VisibleForTesting
    ServiceLocationListener<ModeEvent> modeCallback;
    @VisibleForTesting
    ServiceLocationListener<LimitedModeEvent> refreshCallback;
    @VisibleForTesting
    ServiceLocationListener<LocationPermissionChangedEvent> permissionCallback;

    public static class Builder
    {
        private Context context;
        private EventBus eventBus;
        private AppConfig settingsStore;
        private Clock clock;
        private ConsentManager connectivityChecker;
        private SettingsStore stateStore;
        private LocationSettings backgroundSettings;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setSettingsStore(AppConfig settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setConnectivityChecker(ConsentManager connectivityChecker)
        {
            this.connectivityChecker = connectivityChecker;
            return this;
        }

        public Builder setStateStore(SettingsStore stateStore)
        {
            this.stateStore = stateStore;
            return this;
        }

        public Builder setBackgroundSettings(LocationSettings backgroundSettings)
        {
            this.backgroundSettings = backgroundSettings;
            return this;
        }

        public VisitsPredictor build()
        {
            return new VisitsPredictor(this);
        }
    }

    @VisibleForTesting
    VisitsPredictor(Builder builder)
    {
        super(builder.eventBus);

        AppContextHolder.initialize(builder.context);
        settingsStore = builder.settingsStore;
        clock = builder.clock;
        connectivityChecker = builder.connectivityChecker;
        config = loadConfig();
        stateStore = builder.stateStore;
        backgroundSettings = builder.backgroundSettings;

        // Needs config, so it must follow loadConfig() above.
        geofenceCalculator = new RadiusCalculator(config);

        // Attached to add requests. Both callbacks are empty, so request results and errors are
        // received and dropped.
        requestCallback =
                new ServiceLocationListener<>(new ServiceEventListener<GeofencingResult>(this)
                {
                    @Override
                    public void handleError(ServiceError result)
                    {

                    }

                    @Override
                    public void handleEvent(GeofencingResult event)
                    {

                    }
                });

        geofenceCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<GeofencingEventWrapper>(this)
                {
                    @Override
                    public void onEvent(GeofencingEventWrapper event)
                    {
                        // Needs both gates: canUpdateGeofences for config, connectivity, location
                        // and wakeup, and canGeofence for geofencing permission.
                        if (canUpdateGeofences() && canGeofence())
                        {
                            handleGeofenceEvent(event);
                        }
                    }
                });

        locationCallback =
                new ServiceLocationListener<>(new GpsScanHandler(this)
                {
                    @Override
                    public void onGpsScanEvent(GpsScanEvent event)
                    {
                        if (canUpdateGeofences() && canGeofence())
                        {
                            // A scan without a fix, or with the stationary kind disabled, registers
                            // no geofence.
                            if (event.getGpsFix() != null && isStationaryGeofenceEnabled())
                            {
                                // Uses the same radius logic as a state-driven stationary visit,
                                // including growth after a pending exit.
                                startMonitoringVisit(event.getGpsFix());
                            }
                        }
                    }

                    @Override
                    public void onResult(ServiceError result)
                    {
                    }
                });

        stateCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<StateTransitionEvent>(this)
                {
                    @Override
                    public void onEvent(StateTransitionEvent event)
                    {
                        if (canUpdateGeofences() && canGeofence())
                        {
                            handleStateChange(event);
                        }
                    }
                });

        modeCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<ModeEvent>(this)
                {
                    @Override
                    public void onEvent(ModeEvent event)
                    {
                        // As in start(), this listener is subscribed only under
                        // PredictionModeEvent.class, which the cast relies on.
                        onConfigChanged(((PredictionModeEvent) event).getPredictionConfig());
                    }
                });

        refreshCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<LimitedModeEvent>(this)
                {
                    @Override
                    public void onEvent(LimitedModeEvent event)
                    {
                        refreshGeofences();
                    }
                });

        permissionCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<LocationPermissionChangedEvent>(this)
                {
                    @Override
                    public void onEvent(LocationPermissionChangedEvent event)
                    {
                        if (canGeofence() && canUpdateGeofences() && event.isChangedPermission())
                        {
                            // An add request carrying only the listener and no geofence list, the
                            // same request onStart() sends when the gates pass.
                            GeofencingRequestEvent geofencingRequest = new GeofencingRequestEvent.Builder()
                                    .setEventType(1)
                                    .setGeofencingListeners(geofenceCallback)
                                    .build();

                            publishEvent(geofencingRequest);
                        }
                        else
                        {
                            onFinish();
                        }
                    }
                });
    }

    @Override
    public void start()
    {
        super.start();
        eventBus.subscribe(PredictionModeEvent.class, modeCallback);
        eventBus.subscribe(StateTransitionEvent.class, stateCallback);
        eventBus.subscribe(GeofencingEventWrapper.class, geofenceCallback);
        eventBus.subscribe(LimitedModeEvent.class, refreshCallback);
        eventBus.subscribe(LocationPermissionChangedEvent.class, permissionCallback);
    }

    @Override
    public void onStart()
    {
        // The removal here does not end onStart(); if the gates pass, the add request below is
        // still published.
        if (!isTransitGeofenceEnabled() && !isStationaryGeofenceEnabled())
        {
            removeGeofences();
        }

        if (!canUpdateGeofences() || !canGeofence())
        {
            onFinish();
        }
        else
        {
            GeofencingRequestEvent geofencingRequest = new GeofencingRequestEvent.Builder()
                    .setEventType(1)
                    .setGeofencingListeners(geofenceCallback)
                    .build();

            publishEvent(geofencingRequest);
        }
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(StateTransitionEvent.class, stateCallback);
        eventBus.unsubscribe(PredictionModeEvent.class, modeCallback);
        eventBus.unsubscribe(GeofencingEventWrapper.class, geofenceCallback);
        eventBus.unsubscribe(LimitedModeEvent.class, refreshCallback);
        eventBus.unsubscribe(LocationPermissionChangedEvent.class, permissionCallback);
        // Cleared so that a later start neither reuses an old center in reregisterVisit nor grows
        // the radius from an exit seen before the stop.
        visitLocation = null;
        pendingExit = false;
        stop();
    }

    @Override
    public void onFinish()
    {
        removeGeofences();
    }

    private void handleStateChange(@NonNull StateTransitionEvent event)
    {
        // The scan result comes back to locationCallback, which registers the visit at the scanned
        // fix.
        if (isStationaryUnknownLocation(event))
        {
            publishEvent(GpsScanRequest.create(locationCallback));
        }
        else
        {
            State currentState = event.getCurrentState();
            Fingerprint newFingerprint = currentState.getFingerprint();

            // A fingerprint with a scan but no fix changes nothing and leaves existing geofences
            // in place.
            if (newFingerprint != null && newFingerprint.getGpsScan() != null)
            {
                LocationFix location = newFingerprint.getGpsScan().getGpsFix();

                if (location != null)
                {
                    // Existing geofences are removed before any new one. An unknown state, or a
                    // kind that is disabled, therefore ends with none registered.
                    removeGeofences();
                    if (currentState.isTransit())
                    {
                        if (isTransitGeofenceEnabled())
                        {
                            registerDwellGeofence(currentState, event.getPreviousState());
                        }
                    }
                    else if (currentState.isStationary() && isStationaryGeofenceEnabled())
                    {
                        startMonitoringVisit(location);
                    }
                }
            }
        }
    }

    /**
     * Reached from a state transition, a scan result and reregisterVisit, so all three share the
     * pending-exit growth.
     */
    private void startMonitoringVisit(@NonNull LocationFix location)
    {
        visitLocation = location;
        // Must run before pendingExit is reset, because computeRadius reads the flag to decide
        // whether to grow.
        double radius = computeRadius();
        pendingExit = false;

        // dwell is false, so the geofence triggers on exit only and uses the non-dwell id.
        InLocoGeofence geofence = buildGeofence(visitLocation.getLatitude(), visitLocation.getLongitude(), radius, false);

        publishEvent(
                new GeofencingRequestEvent.Builder()
                        .setEventType(1)
                        .setRequestListeners(requestCallback)
                        .setGeofencingListeners(geofenceCallback)
                        .setGeofences(Collections.singletonList(geofence))
                        .build()
        );
    }

    private void registerDwellGeofence(@NonNull State newState, @Nullable State oldState)
    {
        Fingerprint fingerprint = newState.getFingerprint();

        if (fingerprint == null)
        {
            return;
        }

        Fingerprint oldFingerprint = oldState != null ? oldState.getFingerprint() : null;

        // oldFingerprint is null when there is no previous state or the previous state had no
        // fingerprint.
        PredictedGeofenceEvent predictedGeofence = geofenceCalculator.calculateRadius(oldFingerprint, fingerprint);

        // The calculator's result is published on the bus as well as used for the radius below.
        publishEvent(predictedGeofence);

        double radius = predictedGeofence.getGeofenceRadius();

        // handleStateChange has already checked that the scan and its fix exist. The transit fix
        // becomes visitLocation, though reregisterVisit ignores it unless the stored state is
        // stationary.
        visitLocation = fingerprint.getGpsScan().getGpsFix();

        InLocoGeofence geofence = buildGeofence(visitLocation.getLatitude(), visitLocation.getLongitude(),
                radius, true);

        publishEvent(
                new GeofencingRequestEvent.Builder()
                        .setEventType(1)
                        .setRequestListeners(requestCallback)
                        .setGeofencingListeners(geofenceCallback)
                        .setGeofences(Collections.singletonList(geofence))
                        .build()
        );
    }

    private void removeGeofences()
    {
        // Type 2 with only the listener and no geofence list, so the request names no particular
        // geofence id.
        publishEvent(
                new GeofencingRequestEvent.Builder()
                        .setEventType(2)
                        .setGeofencingListeners(geofenceCallback)
                        .build()
        );
    }

    /**
     * With dwell, the trigger mask is 2 | 4 = 6 for exit and dwell; without it, the mask is 2. The
     * same mask is used for triggering, monitored and initial transitions. Expiration is
     * config.getGeofenceExpiration() after SystemClock.elapsedRealtime(), which counts from boot
     * and ignores wall-clock changes.
     */
    @VisibleForTesting
    InLocoGeofence buildGeofence(double latitude, double longitude, double radius, boolean dwell)
    {
        // transition flags: 2 is exit, 4 is dwell
        int triggers = SimpleGeofence.GEOFENCING_TRANSITION_EXIT;

        InLocoGeofence.Builder builder = InLocoGeofence.builder();

        if (dwell)
        {
            triggers |= SimpleGeofence.GEOFENCING_TRANSITION_DWELL;
            // The loitering delay is set only for dwell, and the config value is narrowed to int.
            builder.setLoiteringDelay((int) config.getLoiteringDelay());
        }

        // Two fixed ids keep the stationary and dwell geofences apart.
        return builder
                .setId(dwell ? "visits_predictor_dwell_geofence_id" : "visits_predictor_geofence_id")
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setRadius(radius)
                .setExpirationDate(SystemClock.elapsedRealtime() + config.getGeofenceExpiration())
                .setTriggeringTransitionTypes(triggers)
                .setMonitoredTransitions(triggers)
                .setInitialTriggerTransitions(triggers)
                .setResponsivenessDelay(config.getResponsivenessDelay())
                .build();
    }

    /**
     * Only a pending exit grows the radius. With a stored 100 and a maximum of 500, the results
     * are 200, then 400, then 500, and it stays at 500. A stored value of zero or less restarts
     * from config.getGeofenceRadius(), still capped by the maximum. Without a pending exit, the
     * config radius is used.
     */
    private float computeRadius()
    {
        float newRadius;

        if (pendingExit)
        {
            float currentRadius = stateStore.getGeofenceRadius();

            if (currentRadius > 0)
            {
                currentRadius = 2 * currentRadius;
            }
            else
            {
                currentRadius = config.getGeofenceRadius();
            }

            newRadius = Math.min(config.getMaxGeofenceRadius(), currentRadius);
        }
        else
        {
            newRadius = config.getGeofenceRadius();
        }

        // Stored on every call, so the next growth starts from this value and a non-pending call
        // resets it to the config radius.
        stateStore.setGeofenceRadius(newRadius);

        return newRadius;
    }

    private boolean isStationaryUnknownLocation(@NonNull StateTransitionEvent event)
    {
        State currentState = event.getCurrentState();

        if (currentState.isStationary())
        {
            Fingerprint fingerprint = currentState.getFingerprint();
            // Stationary without a fingerprint or scan counts as an unknown location. Transit and
            // unknown types never do.
            return fingerprint == null || fingerprint.getGpsScan() == null;
        }

        return false;
    }

    private void onConfigChanged(PredictionConfig newConfig)
    {
        // Relies on PredictionConfig.equals; an equal config changes nothing.
        if (!config.equals(newConfig))
        {
            config = newConfig;

            // The gates are evaluated with the new config already in place.
            if (canUpdateGeofences() && canGeofence())
            {
                reregisterVisit();
            }
            else
            {
                onFinish();
            }
        }
    }

    /**
     * Rebuilds only a stationary visit with a known center, or removes it when the stationary kind
     * is disabled; a transit dwell geofence is not rebuilt here. Because it goes through
     * startMonitoringVisit, a pending exit still grows the radius.
     */
    private void reregisterVisit()
    {
        // With no stored transition, nothing is registered or removed.
        StateTransitionEvent restoredEvent = stateStore.getProfile();

        if (restoredEvent == null)
        {
            return;
        }

        if (restoredEvent.getCurrentState().isStationary() && visitLocation != null)
        {
            if (isStationaryGeofenceEnabled())
            {
                startMonitoringVisit(visitLocation);
            }
            else
            {
                removeGeofences();
            }
        }
    }

    private void handleGeofenceEvent(GeofencingEventWrapper event)
    {
        if (event != null)
        {
            // Published for every transition type before the stored state is read, so a wake-up
            // goes out even when getProfile() returns null.
            publishEvent(new WakeUpTriggerEvent.Builder().setTriggerType("geofence")
                    .setTimestamp(clock.currentTimeMillis())
                    .setGeofenceTransitionType(event.getTransitionType())
                    .build());

            StateTransitionEvent restoredEvent = stateStore.getProfile();

            if (restoredEvent == null)
            {
                return;
            }

            // 2 is the exit transition
            if (restoredEvent.getCurrentState().isStationary()
                    && event.getTransitionType() == SimpleGeofence.GEOFENCING_TRANSITION_EXIT)
            {
                // Only records the exit. The larger geofence appears at the next
                // startMonitoringVisit, not here.
                pendingExit = true;
            }
        }
    }

    @VisibleForTesting
    boolean canGeofence()
    {
        // Checked on every call, using AppContextHolder's context.
        return GeofencingPermissions.canGeofence(AppContextHolder.getContext());
    }

    @VisibleForTesting
    boolean isTransitGeofenceEnabled()
    {
        return config.isTransitGeofenceEnabled();
    }

    @VisibleForTesting
    boolean isStationaryGeofenceEnabled()
    {
        return config.isStationaryGeofenceEnabled();
    }

    @NonNull
    private PredictionConfig loadConfig()
    {
        PredictionConfig predictionConfig = settingsStore.getVisitPredictionConfig();

        if (predictionConfig == null)
        {
            predictionConfig = new PredictionConfig();
        }

        return predictionConfig;
    }

    private boolean canUpdateGeofences()
    {
        // Same four conditions as ActivityMonitor.isEnabled(), evaluated fresh on each call.
        return config.isEnabled()
                && connectivityChecker.isAllowed()
                && isDeviceLocationEnabled()
                && BackgroundConfigStore.getInstance(AppContextHolder.getContext())
                .getConfig().isBackgroundWakeupEnabled();
    }

    private boolean isDeviceLocationEnabled()
    {
        return backgroundSettings.isDeviceLocationEnabled();
    }

    private void refreshGeofences()
    {
        // Same gate and outcome as onConfigChanged, run for a LimitedModeEvent without any config
        // change.
        if (canUpdateGeofences() && canGeofence())
        {
            reregisterVisit();
        }
        else
        {
            onFinish();
        }
    }
}
