package com.nornera.android.location.internal;

import android.app.usage.UsageStatsManager;
import android.support.annotation.NonNull;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Event;
import com.nornera.android.core.AppContextHolder;

/**
 * Stores the last received standby bucket and, while it is not the active one, uses the constant wake-up interval as prediction interval
 */
public class SessionProcessor implements LocationProcessor
{
    private int priority;

    @NonNull
    private SettingsStore settingsStore;

    @NonNull
    private PlacesDetectionConfig scanConfig;

    private SessionProcessor(Builder builder)
    {
        settingsStore = builder.settingsStore;
        priority = builder.priority;
        scanConfig = builder.scanConfig;
    }

    @Override
    public void process(@NonNull Event event, @NonNull ConfigurationModes state)
    {
        // Only StandbyBucketReplyEvent changes the stored bucket. Every other event reuses the last stored
        // value, so it persists across events and restarts.
        if (event instanceof StandbyBucketReplyEvent)
        {
            Integer newBucket = ((StandbyBucketReplyEvent) event).getStandbyBucket();
            settingsStore.setStandbyBucket(newBucket);
        }

        // The base detection config is registered unchanged at this priority.
        DetectionConfig detectionConfig = state.getBaseDetectionConfig();
        PredictionConfig predictionConfig = buildPredictionConfig(state, settingsStore.getStandbyBucket());

        state.putDetectionConfig(priority, detectionConfig);
        state.putPredictionConfig(priority, predictionConfig);
    }

    private PredictionConfig buildPredictionConfig(ConfigurationModes state, Integer standbyBucket)
    {
        PredictionConfig config = state.getBasePredictionConfig();

        // A null bucket, the active standby bucket, or background wake-ups disabled in
        // the app's options keeps the base intervals. Any other bucket pins both the min and max
        // interval to the constant wake-up interval.
        if (BackgroundConfigStore.getInstance(AppContextHolder.getContext()).getConfig().isBackgroundWakeupEnabled() && standbyBucket != null && standbyBucket.intValue() != UsageStatsManager.STANDBY_BUCKET_ACTIVE)
        {
            config = state.getBasePredictionConfig()
                .toBuilder()
                .setMinInterval(scanConfig.getConstantWakeUpInterval())
                .setMaxInterval(scanConfig.getConstantWakeUpInterval())
                .build();
        }

        return config;
    }

    /**
     * Builder class
     */
    public static class Builder
    {
        private SettingsStore settingsStore;

        private int priority;

        private PlacesDetectionConfig scanConfig;

        public Builder setSettingsStore(SettingsStore settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        public Builder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        public Builder setScanConfig(PlacesDetectionConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public SessionProcessor build()
        {
            return new SessionProcessor(this);
        }
    }
}
