/*
 * Tracks whether the device is moving or staying put and publishes arrival, departure and
 * localization visit events on the event bus. Activity recognition results and fingerprint scan
 * responses arrive through listeners, become Fingerprints, and pass through the classifier in
 * resolveMode. The resulting StateTransitionEvent is published and persisted in SettingsStore as
 * the profile, while the last visited place is kept there as the track. Scan requests go out
 * through scheduleRequest, with ScanRequestInfo holding the in-flight and outcome flags. start
 * subscribes and loads the profile, onStart and onResume request detection, and onStop
 * unsubscribes and clears state.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.AppStateProvider;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.core.LocationCache;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Defines the heuristic for starting new localizations and confirming arrivals/departures
 */
public class VisitDetector
    extends LifecycleComponent
{
    private static final String              TAG                 = LogTags
        .forClass(VisitDetector.class);

    /**
     * Three minutes, used both as the freshness limit for scan responses in isFresh and as the
     * tolerance passed to isWithinTolerance in shouldUpdate.
     */
    @VisibleForTesting
    static final long                        LOCATION_TIMEOUT_MS = TimeUnit.MINUTES
        .toMillis(3);

    /**
     * The last accepted transition; loaded from storage in start and set to null by onStop, so
     * handlers that read it need start to have run first.
     */
    @VisibleForTesting
    StateTransitionEvent                     currentState;

    /**
     * Fingerprint being tracked; it is kept only after an activity result classifies as transit or
     * after a fresh scan response, and when set it is sent as the fingerprint of the next scan
     * request.
     */
    @VisibleForTesting
    Fingerprint                              currentDetection;

    @VisibleForTesting
    ServiceLocationListener<ModeEvent>       modeListener;

    @VisibleForTesting
    ServiceLocationListener<ActivityDetectedEvent> detectionListener;

    @VisibleForTesting
    ActivityClassifier                       classifier;

    /**
     * Holds the scan response listener plus the in-flight and outcome flags that gate
     * scheduleRequest.
     */
    @VisibleForTesting
    ScanRequestInfo                             detectionManager;

    @VisibleForTesting
    DetectionConfig                          detectionConfig;

    /**
     * Localization events sent since the last reset; capped by getMaxLocalizations while in
     * transit and set back to 0 by a stationary result, by requestDetection and by onStop.
     */
    @VisibleForTesting
    int                                      localizationCount;

    /**
     * Set by requestDetection and cleared once an activity result classifies as transit;
     * scheduleRequest passes it as the wifi-active flag of each scan request.
     */
    @VisibleForTesting
    boolean                                  pending;

    /**
     * Set by the first fresh scan response; while true, errors and empty activity results no
     * longer schedule scans and handleFailure no longer publishes an empty transition.
     */
    @VisibleForTesting
    boolean                                  arrived;

    @VisibleForTesting
    ServiceLocationListener<LocationPermissionChangedEvent> permissionListener;

    private final LocationSettings powerState;

    private final ConsentManager    deviceState;

    private final AppStateProvider  appState;

    private final SettingsStore storage;

    private final Clock                      clock;

    private final AppConfig                  settingsProvider;

    private final LocationCache              sessionInfo;

    /**
     * True once requestDetection has run; onResume and the permission listener only request
     * detection while it is false.
     */
    @VisibleForTesting
    boolean started;

    /**
     * Id of the fingerprint in the last localization event, so the same fingerprint is not
     * reported twice in a row.
     */
    private String lastDetectionId;

    private VisitDetector(Builder builder) {
        super(builder.eventBus);

        AppContextHolder.initialize(builder.context);
        this.clock = builder.clock;
        this.settingsProvider = builder.settingsProvider;
        this.deviceState = builder.deviceState;
        this.powerState = builder.powerState;
        this.storage = builder.storage;
        this.appState = builder.appState;
        this.sessionInfo = builder.locationProvider;

        // Falls back to a default DetectionConfig when none is stored. classifier must be built
        // after this line because it takes the config.
        detectionConfig = loadConfig();

        classifier = new DefaultActivityClassifier(detectionConfig);

        detectionManager = new ScanRequestInfo(
            new ServiceLocationListener<>(new ServiceEventListenerAdapter<FingerprintResponseEvent>(this)
            {
                @Override
                public void onEvent(FingerprintResponseEvent event) {
                    // Responses and errors are dropped while detection is not allowed, even though
                    // the listener may still be subscribed.
                    if (canDetect()) {
                        handleDetectionUpdate(event);
                    }
                }

                @Override
                public void handleError(ServiceError serviceError) {
                    if (canDetect()) {
                        handleFailure(serviceError);
                    }
                }
            }));

        modeListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<ModeEvent>(this)
        {
            @Override
            public void onEvent(ModeEvent event) {
                // Casts without checking: start subscribes this listener only for
                // DetectionModeEvent.
                updateConfig(((DetectionModeEvent) event).getDetectionConfig());
            }
        });

        detectionListener = new ServiceLocationListener<>(new EventHandler(this)
        {
            @Override
            public void handleEvent(ActivityDetectedEvent event) {
                if (canDetect()) {
                    handleDetection(event);
                }
            }

            @Override
            public void handleEvent(ServiceError error) {
                if (canDetect()) {
                    VisitDetector.this.handleError(error);
                }
            }
        });

        permissionListener = new ServiceLocationListener<>(
            new ServiceEventListenerAdapter<LocationPermissionChangedEvent>(this)
            {
                @Override
                public void onEvent(LocationPermissionChangedEvent event) {
                    // Reacts only before detection has started, so a permission change after
                    // requestDetection does not restart it.
                    if (!started && canDetect() && event.isChangedPermission()) {

                        subscribeFingerprintListener();
                        requestDetection();
                    }
                }
            });

    }

    @Override
    public void start() {
        super.start();

        // register the mode and permission listeners
        eventBus.subscribe(DetectionModeEvent.class, modeListener);
        eventBus.subscribe(LocationPermissionChangedEvent.class, permissionListener);

        // A stored profile resumes the previous transition; otherwise detection starts from an
        // empty StateTransitionEvent.
        currentState = storage.getProfile();

        if (currentState == null) {
            currentState = new StateTransitionEvent();
        }

        if (canDetect()) {
            subscribeFingerprintListener();
        }
    }

    @Override
    public void onStart() {
        // Asks for mode updates with mode type 0, naming modeListener as the receiver.
        publishEvent(new VisitsModeRequest(0, modeListener));

        if (canDetect()) {
            requestDetection();
        }
    }

    @Override
    public void onResume() {
        // Covers the case where onStart skipped detection because canDetect was false.
        // subscribeFingerprintListener registers the fingerprint listener that start may also
        // have skipped.
        if (!started && canDetect()) {
            subscribeFingerprintListener();
            requestDetection();
        }
    }

    @Override
    public void onStop() {
        // unregister all listeners and reset the detection state
        eventBus.unsubscribe(FingerprintResponseEvent.class,
            detectionManager.getListenerAttributes());
        eventBus.unsubscribe(DetectionModeEvent.class, modeListener);
        eventBus.unsubscribe(LocationPermissionChangedEvent.class, permissionListener);

        started = false;
        arrived = false;
        currentDetection = null;
        currentState = null;
        localizationCount = 0;

        detectionManager.reset();

        stop();

    }

    @Override
    public void onFinish() {
    }

    private void subscribeFingerprintListener() {
        eventBus.subscribe(FingerprintResponseEvent.class,
            detectionManager.getListenerAttributes());
    }

    /**
     * When isAndroid28OrAbove is false detection starts with an activity recognition request;
     * otherwise it goes straight to a scan request. Either way started becomes true and the
     * localization counter restarts.
     */
    private void requestDetection() {
        pending = true;

        if (shouldAutoStart()) {
            publishEvent(
                new ActivityRecognitionRequest(detectionListener)
            );
        }
        else {
            scheduleRequest();
        }


        started = true;

        localizationCount = 0;
    }

    /**
     * A null event is ignored after arrival; before arrival it only schedules another scan. A real
     * result becomes a new Fingerprint with a fresh id holding just the activity scan and is
     * classified at once.
     */
    private void handleDetection(ActivityDetectedEvent event) {
        if (event == null) {
            if (arrived) {
                return;
            }
        }
        else {
            ActivityScan activityScan = new ActivityScan.Builder()
                .setActivityType(event.getDetectedActivity().getType())
                .setConfidence(event.getDetectedActivity().getConfidence())
                .setTimestamp(event.getTimestamp())
                .build();

            long timestamp = clock.currentTimeMillis();
            long elapsedTimestamp = clock.elapsedRealtime();

            currentDetection = new Fingerprint.Builder()
                .setId(UUID.randomUUID().toString())
                .setCurrentTimestamp(timestamp)
                .setElapsedTimestamp(elapsedTimestamp)
                .setActivityScan(activityScan)
                .build();

            updateCurrentMode();

            // Only a transit result keeps the fingerprint and turns pending off, so later scans
            // are requested with wifi off; any other result discards it and the next scan request
            // carries a blank fingerprint.
            if (currentState.getCurrentState().isTransit()) {
                pending = false;
            }
            else {
                currentDetection = null;
            }
        }

        scheduleRequest();
    }

    /**
     * After arrival errors are ignored; before it, an error only leads to another scan attempt.
     */
    private void handleError(ServiceError error) {
        if (arrived) {
            return;
        }

        scheduleRequest();
    }

    private void updateConfig(DetectionConfig detectionConfig) {
        // Do not clear current state on config reset
        if (!this.detectionConfig.equals(detectionConfig)) {

            this.detectionConfig = detectionConfig;

            this.classifier = new DefaultActivityClassifier(detectionConfig);
        }
    }

    /**
     * Clears the in-flight flag first so a following scheduleRequest can send again. A response
     * with the tracked fingerprint's id is a refinement and reaches applyDetection only if its
     * content changed; a response with a new id is ignored when it shares a scan with the tracked
     * one.
     */
    private void handleDetectionUpdate(FingerprintResponseEvent event) {
        detectionManager.setRequestingScan(false);
        Fingerprint detection = event.getFingerprint();
        if (currentDetection != null && currentDetection.hasSameId(detection)) {
            if (!currentDetection.equals(detection)) {
                applyDetection(detection);
                currentDetection = detection;
            }
        }
        else {

            if (currentDetection == null || !currentDetection.sharesScanWith(
                detection)) {
                // Example: with the clock at 1000000 ms, a response stamped 820000 is exactly
                // 180000 ms old and accepted, while one stamped 819999 is stale. A stale response
                // after arrival is dropped; before arrival it triggers another scan.
                boolean fresh = isFresh(detection.getCurrentTimestamp());
                if (fresh || arrived) {
                    if (fresh) {
                        currentDetection = detection;

                        // Recording an outcome stops scheduleRequest from sending more scans,
                        // since it only sends while getSuccess is null.
                        detectionManager.setSuccess(true);
                        arrived = true;

                        updateCurrentMode();
                    }
                }
                else {
                    scheduleRequest();
                }
            }
        }
    }

    /**
     * Records a failed outcome; before arrival it publishes an empty StateTransitionEvent without
     * changing currentState or storage.
     */
    private void handleFailure(ServiceError error) {

        detectionManager.setRequestingScan(false);
        detectionManager.setSuccess(false);

        if (!arrived) {
            publishEvent(new StateTransitionEvent());
        }
    }

    /**
     * Classifies detection against previous and sends the matching visit events as a side effect:
     * unknown may fall back through selectMode, transit clears the stored track with a departure
     * and may add a localization, and stationary sends an arrival and stores the track when the
     * place differs from the stored one. The returned transition is only a candidate; callers
     * decide whether to keep it.
     */
    private StateTransitionEvent resolveMode(@NonNull StateTransitionEvent previous, @Nullable Fingerprint detection) {
        StateTransitionEvent current = classifier.classify(previous, detection);
        State newState = current.getCurrentState();
        State oldState = current.getPreviousState();

        Fingerprint newDetection = newState.getFingerprint();
        Fingerprint lastVisitPlace = storage.getTrack();

        boolean canUpdateVisit = isValidLocation(newState);

        if (newState.isUnknown()) {
            // Leaving a known state for unknown goes through selectMode; a repeated unknown is
            // reported as a localization if its fingerprint carries a scan.
            if (!State.createUnknown().equals(oldState)) {
                return selectMode(newState, oldState);
            }

            reportLocalization(newState);
        }
        else if (newState.isTransit()) {
            if (lastVisitPlace != null) {
                // clear current visit, notify departure
                storage.clearTrack();
                reportDeparture(oldState);

            }

            // Example: with getMaxLocalizations at 3, localizations go out while the counter is 0,
            // 1 and 2; the third brings it to 3, and later transit results send none until a
            // stationary result resets it.
            boolean canReportLocalization = localizationCount < detectionConfig.getMaxLocalizations();
            if (canUpdateVisit && canReportLocalization) {
                reportLocalization(newState);
            }
        }
        else if (newState.isStationary()) {
            localizationCount = 0;

            if (!classifier.isSimilar(lastVisitPlace, newDetection)) {
                // Uses the same shouldUpdate check as updateCurrentMode, so no arrival is sent for
                // a stationary transition that would then be rejected.
                if (canUpdateVisit && shouldUpdate(current)) {
                    // store current visit information, notify arrival on new address
                    sendDetectionEvent("arrival", newState, UUID.randomUUID().toString());
                    storage.setTrack(newDetection);
                }
            }
        }

        return current;
    }

    /**
     * Keeps the candidate only if shouldUpdate allows it; a kept transition is published and then
     * persisted as the profile.
     */
    private void updateCurrentMode() {
        StateTransitionEvent newProfile = resolveMode(currentState, currentDetection);

        if (shouldUpdate(newProfile)) {
            currentState = newProfile;

            publishEvent(currentState);

            storage.setProfile(currentState);
        }
    }

    private void reportDeparture(@Nullable State state) {
        if (isValidLocation(state)) {
            sendDetectionEvent("departure", state, UUID
                .randomUUID()
                .toString());
        }
    }

    private void reportLocalization(@Nullable State state) {
        // Without isNewDetection a refined state with the same fingerprint id would send a second
        // localization and raise the counter again.
        if (isValidLocation(state) && isNewDetection(state.getFingerprint())) {
            sendDetectionEvent("localization", state, UUID
                .randomUUID()
                .toString());

            // increment counter
            localizationCount++;
            lastDetectionId = state.getFingerprint().getId();
        }
    }

    private boolean isValidLocation(@Nullable State state) {
        // A state counts only if it has a fingerprint carrying a GPS or wifi scan.
        return state != null && state.hasFingerprint() && state.getFingerprint()
            .hasGpsOrWifiScan();
    }

    private boolean isFresh(long timestamp) {
        // Inclusive at exactly LOCATION_TIMEOUT_MS; a timestamp later than the clock gives a
        // negative age and counts as fresh.
        return clock.currentTimeMillis() - timestamp <= LOCATION_TIMEOUT_MS;
    }

    private boolean isNewDetection(Fingerprint fingerprint) {
        return lastDetectionId == null || !lastDetectionId.equals(fingerprint.getId());
    }

    /**
     * Sends a scan request only when no outcome is recorded and none is in flight, so repeated
     * calls while waiting do nothing. The tracked fingerprint is reused when there is one;
     * otherwise a blank one with a new id and the current times is sent. GPS and Bluetooth are
     * always off, and wifi follows pending.
     */
    private void scheduleRequest() {
        Boolean lastSuccess = detectionManager.getSuccess();
        if (lastSuccess == null && !detectionManager.isRequestingScan()) {
            Fingerprint fingerprint = new Fingerprint.Builder()
                .setId(UUID.randomUUID()
                    .toString())
                .setCurrentTimestamp(clock.currentTimeMillis())
                .setElapsedTimestamp(clock.elapsedRealtime())
                .build();

            publishEvent(new FingerprintRequestEvent.Builder()
                .setListenerAttributes(detectionManager.getListenerAttributes())
                .setFingerprint(currentDetection != null ? currentDetection : fingerprint)
                .setGpsActive(false)
                .setBluetoothActive(false)
                .setWifiActive(pending)
                .build());

            detectionManager.setRequestingScan(true);
        }
    }

    /**
     * Each call gets its own visit id from the caller, so arrival, departure and localization
     * events never share one; a null app state is reported as BACKGROUND.
     */
    private void sendDetectionEvent(String eventType, State state, String visitId) {
        Fingerprint fingerprint = state.getFingerprint();
        Metadata metadata = new Metadata.Builder()
            .setDetectionMetadata(state.getDetectionMetadata())
            .build();

        String appStateValue = appState.getState();

        if (appStateValue == null) {
            appStateValue = "BACKGROUND";
        }

        VisitEvent event = new VisitEvent.Builder()
            .setFingerprint(fingerprint)
            .setEventType(eventType)
            .setVisitId(visitId)
            .setMetadata(metadata)
            .setTriggerReason("sdk_detection")
            .setEventTimeZone(sessionInfo.getTimeZone())
            .setAppState(appStateValue)
            .build();

        publishEvent(event);
    }

    /**
     * All three must hold: the detection config enabled, ConsentManager allowing it, and device
     * location on. It is checked again on each incoming event.
     */
    private boolean canDetect() {
        return detectionConfig.isEnabled() && deviceState.isAllowed() && powerState
            .isDeviceLocationEnabled();
    }

    private boolean shouldAutoStart() {
        return !powerState.isAndroid28OrAbove();
    }

    /**
     * Non-stationary transitions always pass; a stationary one passes only when isWithinTolerance
     * accepts it for LOCATION_TIMEOUT_MS.
     */
    private boolean shouldUpdate(@NonNull StateTransitionEvent event) {
        return !event.getCurrentState().isStationary() || event
            .isWithinTolerance(LOCATION_TIMEOUT_MS);
    }

    /**
     * Handles a refined copy of a fingerprint already being tracked. If it belongs to the current
     * state, that state is rebuilt with it and, when the state changed, the step is classified
     * again from the previous state (or unknown) so events and counters see the refined data. The
     * result replaces currentState only if it differs and passes shouldUpdate. The stored track is
     * refreshed separately when it has the same id.
     */
    private void applyDetection(@NonNull Fingerprint fingerprint) {
        // Test if this update applies to the current state of the visit
        State refreshedState = currentState.getCurrentState();
        if (fingerprint.hasSameId(refreshedState.getFingerprint())) {
            refreshedState = refreshedState
                .toBuilder()
                .setFingerprint(fingerprint)
                .build();
        }


        // transition has a new state than the previous one
        if (!currentState.getCurrentState().equals(refreshedState)) {
            // clone current visit and update
            StateTransitionEvent previousTransition;

            if (currentState.getPreviousState() == null) {
                previousTransition = new StateTransitionEvent.Builder()
                    .setCurrentState(State.createUnknown())
                    .build();
            }
            else {
                previousTransition = new StateTransitionEvent.Builder()
                    .setCurrentState(currentState.getPreviousState())
                    .build();
            }

            StateTransitionEvent updatedState = resolveMode(previousTransition, fingerprint);

            if (!currentState.equals(updatedState) && shouldUpdate(updatedState)) {
                currentState = updatedState;

                publishEvent(currentState);

                storage.setProfile(currentState);
            }
        }

        Fingerprint track = storage.getTrack();
        if (fingerprint.hasSameId(track)) {
            if (!fingerprint.equals(track)) {
                storage.setTrack(fingerprint);
            }
        }
    }

    /**
     * Keeps currentState instead of the new transition when the new fingerprint has no GPS or wifi
     * scan, or when the old one had a scan and the new one lacks wifi. Example: old with wifi and
     * new with GPS only keeps currentState; old without a scan and new with GPS moves to unknown.
     */
    private StateTransitionEvent selectMode(@NonNull State current, @NonNull State old) {
        StateTransitionEvent candidate =
            new StateTransitionEvent.Builder()
                .setPreviousState(old)
                .setCurrentState(current)
                .build();

        Fingerprint currentDetection = current.getFingerprint();
        Fingerprint lastDetection = old.getFingerprint();
        boolean hasScan = currentDetection != null && currentDetection
            .hasGpsOrWifiScan();
        boolean hadScan = lastDetection != null && lastDetection.hasGpsOrWifiScan();
        if (!hasScan || hadScan && currentDetection.getWifiScan() == null) {
            return currentState;
        }

        return candidate;
    }

    @NonNull
    private DetectionConfig loadConfig() {
        DetectionConfig config = settingsProvider.getVisitDetectionConfig();
        return config != null ? config : new DetectionConfig();
    }

    /**
     * context and eventBus are required up front; the constructor reads settingsProvider at once,
     * and the other collaborators are used later without null checks.
     */
    public static class Builder
    {
        private Clock                      clock;

        private final Context              context;

        private final EventBus            eventBus;

        private ConsentManager             deviceState;

        private LocationSettings         powerState;

        private AppStateProvider           appState;

        private AppConfig settingsProvider;

        private SettingsStore storage;

        private LocationCache locationProvider;

        public Builder(Context context, EventBus eventBus) {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public Builder setSettingsProvider(AppConfig settingsProvider) {
            this.settingsProvider = settingsProvider;
            return this;
        }

        public Builder setDeviceState(ConsentManager deviceState) {
            this.deviceState = deviceState;
            return this;
        }

        public Builder setPowerState(LocationSettings powerState) {
            this.powerState = powerState;
            return this;
        }

        public Builder setStorage(SettingsStore storage) {
            this.storage = storage;
            return this;
        }

        public Builder setLocationProvider(LocationCache locationProvider) {
            this.locationProvider = locationProvider;
            return this;
        }

        public Builder setAppState(AppStateProvider appState) {
            this.appState = appState;
            return this;
        }

        public VisitDetector build() {
            return new VisitDetector(this);
        }
    }
}
