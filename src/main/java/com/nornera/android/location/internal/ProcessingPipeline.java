/*
 * Runs six location processors, in list order, over one shared ConfigurationModes, and then
 * resolves the detection and prediction settings from what they put there. Each process call first
 * resets the state with the caller's current settings, so nothing put by one event carries over to
 * the next; persistent facts live in the shared SettingsStore. currentDetectionConfig and
 * currentPredictionConfig only read the state left by the last process call, so they must follow
 * it. All processors share one scan config and one SettingsStore.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.Event;
import com.nornera.android.core.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every processor, in list order, against one shared ConfigurationModes, then resolves the
 * resulting settings.
 */
public class ProcessingPipeline
{

    /* Components */
    @VisibleForTesting
    List<LocationProcessor> processors;

    @VisibleForTesting
    LocationResolver resolver;

    private AppConfig settingsProvider;

    /**
     * Created once and reused; every process call overwrites it, so it is not meant for concurrent
     * process calls.
     */
    private ConfigurationModes state;

    private ProcessingPipeline(Builder builder)
    {
        // SessionProcessor reads the context through AppContextHolder during process, so it is set
        // before any processor runs.
        AppContextHolder.initialize(builder.context);

        settingsProvider = builder.settingsProvider;
        processors = new ArrayList<LocationProcessor>();

        buildProcessors(builder.settingsStore);
        // The initial base configs come from the app config and may be null here; process replaces
        // them with the caller's values.
        state = new ConfigurationModes(settingsProvider.getVisitDetectionConfig(), settingsProvider.getVisitPredictionConfig());
        resolver = new LocationResolver();
    }

    public void process(@NonNull Event event, @NonNull DetectionConfig detectionConfig, @NonNull PredictionConfig predictionConfig)
    {
        // Resets to the caller's current settings as the base for this event.
        state.reset(detectionConfig, predictionConfig);

        for (LocationProcessor p : processors)
        {
            // Order matters when a processor reads flags another wrote to SettingsStore in the
            // same pass; priorities 5 down to 0 follow list order.
            p.process(event, state);
        }
    }

    /**
     * Reads whatever the last process call left; before any process call, only the constructor's
     * base configs are there.
     */
    public DetectionConfig currentDetectionConfig()
    {
        return resolver.resolveLocationSettings(state);
    }

    public PredictionConfig currentPredictionConfig()
    {
        return resolver.resolvePlaceSettings(state);
    }

    /**
     * Each processor receives a distinct priority, used as its key in the shared state;
     * SessionProcessor is always built with a non-null scan config from here.
     */
    private void buildProcessors(SettingsStore settingsStore)
    {
        // Falls back to a default PlacesDetectionConfig, so the processors that read scan config
        // always get one.
        PlacesDetectionConfig scanConfig = settingsProvider.getVisitsModeManagerConfig() != null ? settingsProvider.getVisitsModeManagerConfig() : new PlacesDetectionConfig();

        // Session-specific processor
        processors.add(new SessionProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setScanConfig(scanConfig)
                           .setPriority(5)
                           .build());

        // Home/Work processor
        processors.add(new HomeWorkProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setScanConfig(scanConfig)
                           .setPriority(4)
                           .build());

        // Shopping Mall processor
        processors.add(new ShoppingMallProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setScanConfig(scanConfig)
                           .setPriority(3)
                           .build());

        processors.add(new NearbyPlaceProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setScanConfig(scanConfig)
                           .setPriority(2)
                           .build());

        processors.add(new DetectionEventProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setScanConfig(scanConfig)
                           .setPriority(1)
                           .build());

        // Movement processor
        processors.add(new MovementProcessor.Builder()
                           .setSettingsStore(settingsStore)
                           .setPriority(0)
                           .build());
    }

    /**
     * Class Builder
     */
    public static class Builder
    {

        private Context context;

        private AppConfig settingsProvider;

        private SettingsStore settingsStore;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setSettingsProvider(AppConfig settingsProvider)
        {
            this.settingsProvider = settingsProvider;
            return this;
        }

        public Builder setSettingsStore(SettingsStore settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        /**
         * settingsProvider must be set before build, as the constructor reads its configs at once.
         */
        public ProcessingPipeline build()
        {
            return new ProcessingPipeline(this);
        }
    }
}
