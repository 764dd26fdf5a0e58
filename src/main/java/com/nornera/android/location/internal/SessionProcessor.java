package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Event;
import com.nornera.android.core.AppContextHolder;

/**
 * Stores the last received standby bucket and, while it is active, uses the scan duration as prediction interval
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
            Integer newSignal = ((StandbyBucketReplyEvent) event).getStandbyBucket();
            settingsStore.setStandbyBucket(newSignal);
        }

        // The base detection config is registered unchanged at this priority.
        DetectionConfig detectionConfig = state.getBaseDetectionConfig();
        PredictionConfig predictionConfig = buildPredictionConfig(state, settingsStore.getStandbyBucket());

        state.putDetectionConfig(priority, detectionConfig);
        state.putPredictionConfig(priority, predictionConfig);
    }

    private PredictionConfig buildPredictionConfig(ConfigurationModes state, Integer rate)
    {
        PredictionConfig placeSettings = state.getBasePredictionConfig();

        // A null rate, a rate of 10 (the active standby bucket), or background wake-ups disabled in
        // the app's options keeps the base intervals. Any other rate pins both the min and max
        // interval to the scan duration.
        if (BackgroundConfigStore.getInstance(AppContextHolder.getContext()).getConfig().isBackgroundWakeupEnabled() && rate != null && rate.intValue() != 10)
        {
            placeSettings = state.getBasePredictionConfig()
                .toBuilder()
                .setMinInterval(Long.valueOf(scanConfig.getDuration()))
                .setMaxInterval(Long.valueOf(scanConfig.getDuration()))
                .build();
        }

        return placeSettings;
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
