/*
 * Marks the device as near a supermarket or department store, from scan results matched against
 * grocery names or from visits labelled with one of those place types. The result is stored in
 * SettingsStore, so it persists across events and instances. While it is set, the processor puts a
 * detection config derived from the base one, made strict with a threshold of 0.05, under its
 * priority. It never contributes a prediction config.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.Event;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Tunes the detection settings while near a supermarket or department store
 */
public class NearbyPlaceProcessor implements LocationProcessor
{
    /**
     * Place-type labels that count as nearby; the matching itself is done by PlaceTypeMatcher.
     */
    private static final List<String> NEARBY_TYPES = Arrays.asList("grocery_or_supermarket", "department_store");

    @NonNull
    private PlacesDetectionConfig scanConfig;

    @NonNull
    private SettingsStore settingsStore;

    private int priority;

    private NearbyPlaceProcessor(Builder builder)
    {
        // Falls back to a default config, so getGroceryNames is never called on null.
        this.scanConfig = builder.scanConfig != null ? builder.scanConfig : new PlacesDetectionConfig();
        this.settingsStore = builder.settingsStore;
        this.priority = builder.priority;
    }

    @Override
    public void process(@NonNull Event event, @NonNull ConfigurationModes state)
    {
        // Scans decide by grocery names and detections by place labels. Other events leave the
        // stored flag as it was.
        if (event instanceof WifiScanEvent)
        {
            updateFromScan(((WifiScanEvent) event).getScanResults());
        }
        else if (event instanceof VisitResult)
        {
            updateFromDetection((VisitResult) event);
        }

        if (settingsStore.isNearStore())
        {
            DetectionConfig detection = applyLocationTuning(state.getBaseDetectionConfig());
            state.putDetectionConfig(priority, detection);
        }
    }

    private void updateFromScan(@NonNull Collection<WifiScanResult> scanResults)
    {
        // Any scan result matching any configured grocery name sets the flag; a scan with no match
        // clears it.
        boolean nearby = PlaceDetector.matchesAnyFilter(scanResults, scanConfig.getGroceryNames());
        settingsStore.setNearStore(nearby);
    }

    private void updateFromDetection(@NonNull VisitResult event)
    {
        // A departure always clears the flag, even when its labels include a nearby type.
        boolean nearby = !"departure".equals(event.getEventType()) && hasNearbyTag(event.getLabelSet());
        settingsStore.setNearStore(nearby);
    }

    private boolean hasNearbyTag(@Nullable Set<Label> labelSet)
    {
        return PlaceTypeMatcher.hasAnyMatch(labelSet, NEARBY_TYPES);
    }

    private DetectionConfig applyLocationTuning(@NonNull DetectionConfig config)
    {
        // Everything except strictness and threshold is copied from the base detection config.
        float threshold = 0.05f;
        return new DetectionConfig.Builder(config)
            .setStrict(true)
            .setThreshold(threshold)
            .build();
    }

    public static class Builder
    {
        private PlacesDetectionConfig scanConfig;

        private SettingsStore settingsStore;

        private int priority;

        public Builder setScanConfig(PlacesDetectionConfig scanConfig)
        {
            this.scanConfig = scanConfig;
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

        public NearbyPlaceProcessor build()
        {
            return new NearbyPlaceProcessor(this);
        }
    }
}
