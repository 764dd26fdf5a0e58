/*
 * Keeps the current detection and prediction settings, feeds bus events through a
 * ProcessingPipeline and, when the pipeline yields different settings, stores them with their
 * event type and time in SettingsStore and publishes them as mode events. start must run first: it
 * restores stored settings, replacing any that are missing or older than four hours, and
 * subscribes only when shouldRun allows it. onStart and onResume republish the settings and can
 * apply the app config's settings, while onStop unsubscribes and clears paused. The event-type
 * number saved with the settings decides whether a later type-1 write may replace them.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.TimeUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class LocationTracker extends LifecycleComponent
{

    /* Static vars */
    private static final String TAG = LogTags.forClass(LocationTracker.class);

    /* Constants */
    @VisibleForTesting
    static final long MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(4);

    /* Processing units */
    private AppConfig settingsProvider;

    /**
     * shouldRun needs gate.isAllowed(), so without it nothing is subscribed or republished.
     */
    private ConsentManager gate;

    /**
     * Shared with every pipeline processor, so the flags those processors store and the settings
     * saved here share one store.
     */
    private SettingsStore settingsStore;

    @VisibleForTesting
    ProcessingPipeline pipeline;

    /* Variables */
    @VisibleForTesting
    ServiceLocationListener<VisitsModeRequest> visitSubscriber;

    @VisibleForTesting
    ServiceLocationListener<WifiScanEvent> scanSubscriber;

    @VisibleForTesting
    ServiceLocationListener<VisitResult> detectionSubscriber;

    @VisibleForTesting
    ServiceLocationListener<PredictedGeofenceEvent> heartbeatSubscriber;

    @VisibleForTesting
    ServiceLocationListener<PredictionRateEvent> stateSubscriber;

    /**
     * Not registered in subscribe or onStop; onStart hands it to a StandbyBucketRequest, and
     * replies arriving through it are processed with type 6.
     */
    @VisibleForTesting
    ServiceLocationListener<StandbyBucketReplyEvent> bucketSubscriber;

    /**
     * Never null once start has returned: loadState replaces a null stored value with the app
     * config's or a default config.
     */
    @VisibleForTesting
    PredictionConfig placeSettings;

    @VisibleForTesting
    DetectionConfig locationSettings;

    /**
     * Set by suspend once both settings are published; while true, onResume skips subscribing and
     * republishing, and onStop clears it so the next onResume does both again.
     */
    @VisibleForTesting
    boolean paused;

    private LocationTracker(Builder builder)
    {

        super(builder.eventBus);
        // The pipeline and SessionProcessor read the context through AppContextHolder, so it is
        // initialized before the pipeline is built.
        AppContextHolder.initialize(builder.context);
        settingsProvider = builder.settingsProvider;
        gate = builder.gate;
        settingsStore = builder.settingsStore;

        pipeline = new ProcessingPipeline.Builder()
            .setSettingsStore(settingsStore)
            .setSettingsProvider(settingsProvider)
            .setContext(builder.context)
            .build();

        // Gives both settings non-null values before start, so suspend or sendPlaceState never
        // publish null even if start has not run.
        resetLocationSettings();
        resetPlaceSettings();

        visitSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter(this)
        {
            public void onVisitEvent(VisitsModeRequest event)
            {
                // Mode type 0 asks for detection settings; any other value gets prediction
                // settings. The reply goes only to the requesting listener.
                if (event.getModeType() == 0)
                {
                    sendLocationState(event.getListenerAttributes());
                }
                else
                {
                    sendPlaceState(event.getListenerAttributes());
                }
            }

            @Override
            public void handleEvent(Event event)
            {
                onVisitEvent((VisitsModeRequest) event);
            }
        });

        scanSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter(this)
        {
            public void onScanEvent(WifiScanEvent event)
            {
                if(event != null)
                {
                    // The int marks the event source: scan 2, detection 3, heartbeat 4, state 5,
                    // standby bucket 6.
                    // Type 1 is used for writes from loadState and onResume, and shouldUpdate*
                    // treat type 1 specially.
                    processEvent(event, 2);
                }
            }

            @Override
            public void handleEvent(Event event)
            {
                onScanEvent((WifiScanEvent) event);
            }
        });

        detectionSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter(this)
        {
            public void onDetectionEvent(VisitResult event)
            {
                if(event != null)
                {
                    processEvent(event, 3);
                }
            }

            @Override
            public void handleEvent(Event event)
            {
                onDetectionEvent((VisitResult) event);
            }
        });

        heartbeatSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter(this)
        {
            public void onHeartbeatEvent(PredictedGeofenceEvent event)
            {
                if(event != null)
                {
                    processEvent(event, 4);
                }
            }

            @Override
            public void handleEvent(Event event)
            {
                onHeartbeatEvent((PredictedGeofenceEvent) event);
            }
        });

        stateSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter(this)
        {
            public void onStateEvent(PredictionRateEvent event)
            {
                if(event != null)
                {
                    processEvent(event, 5);
                }
            }

            @Override
            public void handleEvent(Event event)
            {
                onStateEvent((PredictionRateEvent) event);
            }
        });

        // Unlike the other subscribers, this adapter receives the typed event directly and does no
        // null check before processing.
        bucketSubscriber = new ServiceLocationListener<>(new ServiceEventListenerAdapter<StandbyBucketReplyEvent>(this)
        {
            @Override
            public void onEvent(StandbyBucketReplyEvent event)
            {
                processEvent(event, 6);
            }
        });
    }

    /**
     * Lifecycle
     */
    @Override
    public void start()
    {
        // Stored settings are restored before subscribing, so the first processed event starts
        // from them and not from the constructor defaults.
        super.start();
        loadState();

        if(shouldRun())
        {
            subscribe();
        }
    }

    @Override
    public void onStart()
    {
        if(shouldRun())
        {
            // Republishes the current settings, then asks for the standby bucket so
            // SessionProcessor gets a fresh value through bucketSubscriber.
            suspend();
            // StandbyBucketTask answers with the current standby bucket, for SessionProcessor.
            publishEvent(new StandbyBucketRequest(bucketSubscriber));
        }
    }

    @Override
    public void onResume()
    {
        if(shouldRun())
        {
            if(!paused)
            {
                subscribe();
                suspend();
            }

            // Both configs must be present; each is then applied on its own with type 1, so one
            // can change while the other is refused.
            if(settingsProvider.getVisitPredictionConfig() != null && settingsProvider.getVisitDetectionConfig() != null)
            {
                DetectionConfig settings = settingsProvider.getVisitDetectionConfig();
                PredictionConfig prediction = settingsProvider.getVisitPredictionConfig();

                // With type 1, this replaces the settings only if the last save was also type 1.
                // Example: after a scan saved type 2, the app config's detection settings are
                // ignored here.
                if(shouldUpdateLocation(settings, 1))
                {
                    locationSettings = settings;
                    saveLocation(locationSettings, 1, SystemClock.elapsedRealtime());
                    publishEvent(new DetectionModeEvent(locationSettings));
                }

                if(shouldUpdatePlace(prediction, 1))
                {
                    placeSettings = prediction;
                    savePlace(placeSettings, 1, SystemClock.elapsedRealtime());
                    publishEvent(new PredictionModeEvent(placeSettings));
                }
            }
        }
    }

    @Override
    public void onStop()
    {
        // bucketSubscriber is not unsubscribed here, matching subscribe, which never registers it.
        eventBus.unsubscribe(VisitsModeRequest.class, visitSubscriber);
        eventBus.unsubscribe(WifiScanEvent.class, scanSubscriber);
        eventBus.unsubscribe(VisitResult.class, detectionSubscriber);
        eventBus.unsubscribe(PredictedGeofenceEvent.class, heartbeatSubscriber);
        eventBus.unsubscribe(PredictionRateEvent.class, stateSubscriber);

        paused = false;
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    private void subscribe()
    {
        eventBus.subscribe(VisitsModeRequest.class, visitSubscriber);
        eventBus.subscribe(WifiScanEvent.class, scanSubscriber);
        eventBus.subscribe(VisitResult.class, detectionSubscriber);
        eventBus.subscribe(PredictedGeofenceEvent.class, heartbeatSubscriber);
        eventBus.subscribe(PredictionRateEvent.class, stateSubscriber);
    }

    private void suspend()
    {
        publishEvent(new PredictionModeEvent(placeSettings));
        publishEvent(new DetectionModeEvent(locationSettings));

        paused = true;
    }

    /**
     * Private methods
     */
    private void loadState()
    {
        // Either stored config may be null, for example on first run; the checks below replace
        // null values.
        locationSettings = settingsStore.getDetectionConfig();
        placeSettings = settingsStore.getPredictionConfig();
        long locationTime = settingsStore.getDetectionConfigTime();
        long placeTime = settingsStore.getPredictionConfigTime();
        long nowTime = SystemClock.elapsedRealtime();

        // Times come from SystemClock.elapsedRealtime, which counts from boot; TimeUtils decides
        // from the age against MAX_AGE_MILLIS or from the order of the two times.
        boolean locationExpired = TimeUtils.hasElapsed(locationTime, nowTime, MAX_AGE_MILLIS) || TimeUtils.isOutOfOrder(locationTime, nowTime);
        boolean placeExpired = TimeUtils.hasElapsed(placeTime, nowTime, MAX_AGE_MILLIS) || TimeUtils.isOutOfOrder(placeTime, nowTime);

        if(locationSettings == null || locationExpired)
        {
            resetLocationSettings();
            // Saved with type 1, so a later onResume may replace these defaults with the app
            // config's settings.
            saveLocation(locationSettings, 1, nowTime);
        }

        if(placeSettings == null || placeExpired)
        {
            resetPlaceSettings();
            savePlace(placeSettings, 1, nowTime);
        }
    }

    private void sendPlaceState(ServiceLocationListener<ModeEvent> target)
    {
        Event placeEvent = new PredictionModeEvent(placeSettings);
        publishEventTo(placeEvent, Collections.singleton(target));
    }

    private void sendLocationState(ServiceLocationListener<ModeEvent> target)
    {
        Event detectionEvent = new DetectionModeEvent(locationSettings);
        publishEventTo(detectionEvent, Collections.singleton(target));
    }

    /**
     * Runs every processor against the current settings, resolves new ones, and applies each kind
     * separately. Only a change is stored and published, so an event that leaves the resolved
     * settings equal causes no store write and no bus event.
     */
    private void processEvent(@NonNull Event event, int eventType)
    {
        pipeline.process(event, locationSettings, placeSettings);

        DetectionConfig newLocationSettings = pipeline.currentDetectionConfig();
        PredictionConfig newPlaceSettings = pipeline.currentPredictionConfig();

        if(shouldUpdateLocation(newLocationSettings, eventType))
        {
            locationSettings = newLocationSettings;
            // The event type saved here is what later blocks type-1 writes; any non-1 source may
            // overwrite any saved type.
            saveLocation(newLocationSettings, eventType, SystemClock.elapsedRealtime());
            publishEvent(new DetectionModeEvent(locationSettings));
        }

        if(shouldUpdatePlace(newPlaceSettings, eventType))
        {
            placeSettings = newPlaceSettings;
            savePlace(newPlaceSettings, eventType, SystemClock.elapsedRealtime());
            publishEvent(new PredictionModeEvent(placeSettings));
        }
    }

    /**
     * The event type is stored with the settings. Example: after a scan event saves, the type is
     * 2, so onResume (type 1) cannot replace the settings until a type-1 save happens again.
     */
    private void saveLocation(DetectionConfig settings, int retry, long time)
    {
        settingsStore.setDetectionConfig(settings);
        settingsStore.setDetectionEventType(retry);
        settingsStore.setDetectionConfigTime(time);
    }

    private void savePlace(PredictionConfig settings, int attempts, long time)
    {
        settingsStore.setPredictionConfig(settings);
        settingsStore.setPredictionEventType(attempts);
        settingsStore.setPredictionConfigTime(time);
    }

    /**
     * True when the new settings are non-null and either no settings are held yet, or they differ
     * and the write is allowed. A write is allowed unless it is type 1 while the saved type is not
     * 1. Example: saved type 3, incoming type 1 gives canUpdate false; incoming type 2 gives true.
     */
    private boolean shouldUpdateLocation(DetectionConfig settings, int type)
    {
        int retry = settingsStore.getDetectionEventType();
        boolean canUpdate = (type != 1) || (retry == 1);

        return (settings != null) && (locationSettings == null || (canUpdate && !locationSettings.equals(settings)));
    }

    private boolean shouldUpdatePlace(PredictionConfig placeSettings, int type)
    {
        int attempts = settingsStore.getPredictionEventType();
        boolean canUpdate = (type != 1) || (attempts == 1);

        // The parameter shadows the field, so this.placeSettings is the held value and
        // placeSettings the candidate.
        return (placeSettings != null) && (this.placeSettings == null || (canUpdate && !this.placeSettings.equals(placeSettings)));
    }

    private void resetLocationSettings()
    {
        // The app config's detection settings win; a default config is built only when it returns
        // null.
        locationSettings = settingsProvider.getVisitDetectionConfig() != null ? settingsProvider.getVisitDetectionConfig() : new DetectionConfig.Builder().build();
    }

    private void resetPlaceSettings()
    {
        placeSettings = settingsProvider.getVisitPredictionConfig() != null ? settingsProvider.getVisitPredictionConfig() : new PredictionConfig.Builder().build();
    }

    /* Determines whether location tracking should run or not */
    private boolean shouldRun()
    {
        // A missing manager config counts as enabled, but the gate must always allow.
        PlacesDetectionConfig config = settingsProvider.getVisitsModeManagerConfig();
        return (config == null || config.isEnabled()) && gate.isAllowed();
    }

    /**
     * Builder
     */
    public static class Builder
    {

        private Context context;

        private EventBus eventBus;

        private AppConfig settingsProvider;

        private ConsentManager gate;

        private SettingsStore settingsStore;

        /**
         * Context and bus are required up front; the bus goes to LifecycleComponent and the
         * context to AppContextHolder.
         */
        public Builder(Context context, EventBus bus)
        {
            this.context = context;
            this.eventBus = bus;
        }

        /**
         * Despite its name, this sets the AppConfig, which the constructor reads at once for the
         * pipeline and the default settings, so it must be set before build.
         */
        public Builder setSettingsStore(AppConfig provider)
        {
            settingsProvider = provider;
            return this;
        }

        public Builder setConnectivityChecker(ConsentManager gate)
        {
            this.gate = gate;
            return this;
        }

        /**
         * This is the SettingsStore used for persistence and shared with the pipeline processors.
         */
        public Builder setStateStore(SettingsStore store)
        {
            this.settingsStore = store;
            return this;
        }

        /**
         * The constructor builds the pipeline and subscriber objects immediately but subscribes
         * nothing until start.
         */
        public LocationTracker build()
        {
            return new LocationTracker(this);
        }
    }
}
