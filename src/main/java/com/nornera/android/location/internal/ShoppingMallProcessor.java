/*
 * Marks the device as at a shopping mall, from scan results matched against the configured
 * shopping names or from visits labelled "shopping_mall", and stores that flag in SettingsStore.
 * While the flag is set, it puts a prediction config with a 10 to 30 minute interval under its
 * priority. Any other event type leaves the flag unchanged and reuses the stored value.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.Event;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ShoppingMallProcessor implements LocationProcessor
{

    /**
     * The only place-type label that counts as a mall.
     */
    private static final List<String> SHOPPING_TYPES = Collections.singletonList("shopping_mall");

    @VisibleForTesting
    static final long BASE_INTERVAL = TimeUnit.MINUTES.toMillis(10);

    @VisibleForTesting
    static final long MEDIUM_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    @NonNull
    private PlacesDetectionConfig scanConfig;

    @NonNull
    private SettingsStore settingsStore;

    private int priority;

    private ShoppingMallProcessor(Builder builder)
    {
        // A default config guards getShoppingNames against a missing scan config.
        this.scanConfig = builder.scanConfig != null ? builder.scanConfig : new PlacesDetectionConfig();
        this.settingsStore = builder.settingsStore;
        this.priority = builder.priority;
    }

    @Override
    public void process(@NonNull Event event, @NonNull ConfigurationModes state)
    {
        if (event instanceof WifiScanEvent)
        {
            updateFromScan(((WifiScanEvent) event).getScanResults());
        }
        else if (event instanceof VisitResult)
        {
            updateFromDetection((VisitResult) event);
        }

        // Read after the update, so it reflects this event for scans and visits and the stored
        // value for anything else.
        if (settingsStore.isAtShoppingMall())
        {
            PredictionConfig prediction = withMallSettings(state.getBasePredictionConfig());

            state.putPredictionConfig(priority, prediction);
        }
    }

    private void updateFromScan(@NonNull Collection<WifiScanResult> scanResults)
    {
        // Scans match by shopping names, unlike NearbyPlaceProcessor, which matches by grocery names.
        boolean atMall = PlaceDetector.matchesAnyFilter(scanResults, scanConfig.getShoppingNames());
        settingsStore.setAtShoppingMall(atMall);
    }

    private void updateFromDetection(@NonNull VisitResult event)
    {
        // A departure always clears the flag, so no label check is made for it.
        boolean atMall = !"departure".equals(event.getEventType()) && matchesTags(event.getLabelSet());
        settingsStore.setAtShoppingMall(atMall);
    }

    private boolean matchesTags(Set<Label> tags)
    {
        return PlaceTypeMatcher.hasAnyMatch(tags, SHOPPING_TYPES);
    }

    /**
     * Only the two intervals change; every other field, including times of day and activities, is
     * copied from the base config.
     */
    private PredictionConfig withMallSettings(@NonNull PredictionConfig placeSettings)
    {
        return new PredictionConfig.Builder(placeSettings)
            .setMinInterval(BASE_INTERVAL)
            .setMaxInterval(MEDIUM_INTERVAL)
            .build();
    }

    /**
     * Builder class
     */
    public static class Builder
    {
        private PlacesDetectionConfig scanConfig;

        private SettingsStore settingsStore;

        private int priority;

        public Builder setScanConfig(PlacesDetectionConfig config)
        {
            this.scanConfig = config;
            return this;
        }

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

        public ShoppingMallProcessor build()
        {
            return new ShoppingMallProcessor(this);
        }
    }
}
