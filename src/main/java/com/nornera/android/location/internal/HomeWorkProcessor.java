/*
 * Decides from Wi-Fi scans and visit detections whether the device is at home or at work, and
 * while that stored flag is set contributes a prediction config with fixed meal times, a fixed
 * geofence radius and alarm settings from the scan config. A scan sets the flag by comparing the
 * connected network with the stored home and work networks, and remembers that network in
 * lastCluster. A later visit labelled home or work then stores lastCluster as that place's
 * network. The flag lives in SettingsStore, so it carries over to events of other types and to new
 * instances.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.Event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HomeWorkProcessor implements LocationProcessor
{

    /**
     * Holds 11:30 and 14:00; withHomeWorkSettings copies it before merging, so the shared static
     * set itself is never changed.
     */
    @VisibleForTesting
    static final Set<TimeOfDay> MEAL_TIMES = buildMealTimes();

    /* Components */
    @NonNull
    private SettingsStore settingsStore;

    @NonNull
    private PlacesDetectionConfig scanConfig;

    private int priority;

    /**
     * The last valid connected network from any scan. It is kept across events and is not cleared
     * when a scan finds no connected network, so a later visit may store a network seen several
     * scans earlier.
     */
    @VisibleForTesting
    WifiNetwork lastCluster;

    private HomeWorkProcessor(Builder builder)
    {
        // A missing scan config falls back to a default one, so the alarm count and latency reads
        // never run on null.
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

        // Read after the update above: for scans and visits it reflects this event, and for any
        // other event it is the value stored earlier.
        if (settingsStore.isAtHomeOrWork())
        {
            PredictionConfig prediction = withHomeWorkSettings(state.getBasePredictionConfig());

            state.putPredictionConfig(this.priority, prediction);
        }
    }

    private void updateFromScan(@NonNull Collection<WifiScanResult> scanResult)
    {
        // A null or invalid network leaves lastCluster as it was and clears the flag.
        WifiNetwork place = WifiNetworkUtils.findConnectedNetwork(scanResult);
        boolean atHomeOrWork = false;

        if(place != null && place.isValid())
        {
            lastCluster = place;

            WifiNetwork currentHome = settingsStore.getHomeNetwork();
            WifiNetwork currentWork = settingsStore.getWorkNetwork();

            // Both the home and the work network count.
            atHomeOrWork = place.equals(currentHome) || place.equals(currentWork);
        }

        // Written on every scan, so a scan with no matching connected network turns the flag off.
        settingsStore.setAtHomeOrWork(atHomeOrWork);
    }

    private void updateFromDetection(@NonNull VisitResult event)
    {
        // A departure always clears the flag, without calling matchCategories, so no network is
        // learned from it.
        boolean atHomeOrWork = !"departure".equals(event.getEventType()) && matchCategories(event.getUserContextSet());
        settingsStore.setAtHomeOrWork(atHomeOrWork);
    }

    private boolean matchCategories(@Nullable Set<UserContext> categories)
    {
        if(categories == null)
        {
            return false;
        }

        Set<String> types = new HashSet<String>();
        for(UserContext category : categories)
        {
            types.add(category.getTag());
        }

        // Home is checked first: a tag set containing both "home" and "work" only updates the home
        // network and never reaches the work check.
        if(isHome(types))
        {
            WifiNetwork currentHome = settingsStore.getHomeNetwork();

            // Writes only when the network differs, and a null lastCluster leaves the stored
            // network alone while still reporting true.
            if(lastCluster != null && !lastCluster.equals(currentHome))
            {
                settingsStore.setHomeNetwork(lastCluster);
            }

            return true;
        }

        if(isWork(types))
        {
            WifiNetwork currentWork = settingsStore.getWorkNetwork();

            if(lastCluster != null && !lastCluster.equals(currentWork))
            {
                settingsStore.setWorkNetwork(lastCluster);
            }

            return true;
        }

        return false;
    }

    private static Set<TimeOfDay> buildMealTimes()
    {
        Set<TimeOfDay> mealTimes = new HashSet<TimeOfDay>();
        mealTimes.add(new TimeOfDay(11, 30));
        mealTimes.add(new TimeOfDay(14, 00));

        return mealTimes;
    }

    // Utility methods

    private boolean isHome(Set<String> tags)
    {
        // Matching ignores case, so tags "Home" or "HOME" count the same as "home".
        return tags != null && toLowerCase(tags).contains("home");
    }

    private boolean isWork(Set<String> tags)
    {
        return tags != null && toLowerCase(tags).contains("work");
    }

    private Set<String> toLowerCase(@NonNull Set<String> tags)
    {
        Set<String> lowercases = new HashSet<String>();
        for(String tag : tags)
        {
            if(tag != null)
            {
                // Locale.US keeps lowercasing independent of the device locale; null tags are
                // skipped rather than failing.
                lowercases.add(tag.toLowerCase(Locale.US));
            }
        }

        return lowercases;
    }

    private PredictionConfig withHomeWorkSettings(@NonNull PredictionConfig config)
    {
        Set<TimeOfDay> mealTimes = new HashSet<TimeOfDay>(MEAL_TIMES);
        // Base times are added into the copy, so the result is the two meal times plus every base
        // time.
        mealTimes.addAll(config.getTimesOfDay());

        int alarmCount = scanConfig.getHomeWorkAlarmCount();
        // Radius is fixed at 4000; alarm count and max interval come from the scan config, and the
        // other fields are copied from the base.
        int radius = 4000;
        long maxInterval = scanConfig.getHomeWorkLatency();

        // Starts from a copy of the base config, so every field not set here keeps its base value.
        return new PredictionConfig.Builder(config)
            .setMaxAlarmCount(alarmCount)
            .setGeofenceRadius(radius)
            .setMaxInterval(maxInterval)
            .setTimesOfDay(mealTimes)
            .build();
    }

    /**
     * Class Builder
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

        public Builder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        public Builder setSettingsStore(SettingsStore settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        public HomeWorkProcessor build()
        {
            return new HomeWorkProcessor(this);
        }
    }
}
