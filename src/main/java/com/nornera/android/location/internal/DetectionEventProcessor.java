/*
 * Implements LocationProcessor by reading each event for movement: a PredictedGeofenceEvent sets
 * the moving flag from its average velocity, and an arrival VisitResult clears it. After every
 * event, whatever its type, process checks the flag and, while moving, stores a disabled copy of
 * the base prediction config in configurationModes. The flag lives in SettingsStore, so its value
 * carries over from one event to the next.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

/**
 * Turns heartbeat and visit events into an on/off flag in the shared SettingsStore. While that
 * flag is set, it overrides the prediction config stored under modeKey.
 */
public class DetectionEventProcessor
    implements LocationProcessor
{

    private PlacesDetectionConfig thresholds;

    private SettingsStore   modeStore;

    private int             modeKey;

    private DetectionEventProcessor(Builder builder) {
        // A null thresholds falls back to a default PlacesDetectionConfig. modeStore has no fallback, so
        // process fails if the builder never set it.
        thresholds = builder.thresholds != null ? builder.thresholds : new PlacesDetectionConfig();

        modeStore = builder.modeStore;
        modeKey = builder.modeKey;
    }

    /**
     * The override step runs for every event, including ones that changed nothing, so while the
     * flag stays set the entry under modeKey is rewritten on each call from the current base
     * config.
     */
    @Override
    public void process(@NonNull Event event, @NonNull ConfigurationModes configurationModes) {
        if (event instanceof PredictedGeofenceEvent) {
            applyThreshold((PredictedGeofenceEvent) event);
        }
        else if (event instanceof VisitResult) {
            handleArrival((VisitResult) event);
        }

        // Mode Overrides
        if (modeStore.isMoving()) {
            PredictionConfig config = configurationModes.getBasePredictionConfig();
            config = clearFlag(config);
            configurationModes.putPredictionConfig(modeKey, config);
        }
    }

    private void applyThreshold(PredictedGeofenceEvent event) {
        // The comparison is inclusive: with a threshold of 5.0, an average velocity of exactly 5.0
        // counts as moving and 4.99 does not. Each geofence event can set or clear the flag.
        boolean moving = event.getAverageVelocity() >= thresholds.getVelocityThreshold();
        modeStore.setMoving(moving);
    }

    private void handleArrival(VisitResult event) {
        // Only the exact, case-sensitive type "arrival" clears the flag; other visit types leave
        // it as it is.
        boolean arrived = "arrival".equals(event.getEventType());
        if (arrived) {
            modeStore.setMoving(false);
        }
    }

    /**
     * Goes through the copy builder, so the base config object itself stays enabled and unchanged.
     */
    private PredictionConfig clearFlag(@NonNull PredictionConfig config) {
        return new PredictionConfig.Builder(config)
            .setEnabled(false)
            .build();
    }

    public static class Builder
    {
        private PlacesDetectionConfig thresholds;

        private SettingsStore   modeStore;

        private int             modeKey;

        public Builder setScanConfig(PlacesDetectionConfig thresholds) {
            this.thresholds = thresholds;
            return this;
        }

        public Builder setSettingsStore(SettingsStore modeStore) {
            this.modeStore = modeStore;
            return this;
        }

        /**
         * Key under which the override is stored; if never set it stays 0.
         */
        public Builder setPriority(int modeKey) {
            this.modeKey = modeKey;
            return this;
        }

        public DetectionEventProcessor build() {
            return new DetectionEventProcessor(this);
        }
    }
}
