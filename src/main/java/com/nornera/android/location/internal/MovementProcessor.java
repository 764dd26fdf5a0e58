package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.Event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Adjusts prediction intervals and time windows according to the last reported state
 */
public class MovementProcessor implements LocationProcessor
{
    /**
     * 10 minutes (600000 ms), used as the min interval in every branch below.
     */
    @VisibleForTesting
    static final long BASE_INTERVAL = TimeUnit.MINUTES.toMillis(10);

    /**
     * 3 hours (10800000 ms), used as the max interval when the stored rate is -1.
     */
    @VisibleForTesting
    static final long LONG_INTERVAL = TimeUnit.HOURS.toMillis(3);

    @VisibleForTesting
    static final long MEDIUM_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    @VisibleForTesting
    static final long SHORT_INTERVAL = TimeUnit.MINUTES.toMillis(20);

    @VisibleForTesting
    static final Set<IntPair> STATIONARY_ACTIVITIES =
        new HashSet(Arrays.< IntPair>asList(new IntPair(0, 0), new IntPair(1, 0), new IntPair(0, 1), new IntPair(1, 1)));

    @VisibleForTesting
    static final Set<IntPair> TRANSIT_ACTIVITIES = new HashSet(Arrays.< IntPair>asList(
        new IntPair(0, 0),
        new IntPair(1, 0),
        new IntPair(0, 1),
        new IntPair(1, 1),
        new IntPair(3, 0)));

    /**
     * Unlike the other sets, this drops (0, 0) and (1, 0) and adds (3, 1). It is used for both the
     * stationary and transit activities.
     */
    @VisibleForTesting
    static final Set<IntPair> VEHICLE_ACTIVITIES = new HashSet(Arrays.< IntPair>asList(
        new IntPair(3, 0),
        new IntPair(3, 1),
        new IntPair(0, 1),
        new IntPair(1, 1)));

    private SettingsStore settingsStore;

    private int priority;

    private MovementProcessor(MovementProcessor.Builder builder)
    {
        this.settingsStore = builder.settingsStore;
        this.priority = builder.priority;
    }

    @Override
    public void process(@NonNull Event event, @NonNull ConfigurationModes state)
    {
        // Only a PredictionRateEvent changes the stored rate; every other event reuses it. A config is
        // always put, so this processor contributes on every event.
        if (event instanceof PredictionRateEvent)
        {
            storeRate((PredictionRateEvent) event);
        }

        PredictionConfig prediction;
        // -1 gives 10 min to 3 h; 1 gives 10 to 20 min with vehicle activities. Any other value,
        // including one never set, gives 10 to 30 min.
        switch (settingsStore.getPredictionRate())
        {
            case -1:
                prediction = withLongInterval(state.getBasePredictionConfig());
                break;
            case 1:
                prediction = withShortInterval(state.getBasePredictionConfig());
                break;
            default:
                prediction = withMediumInterval(state.getBasePredictionConfig());
                break;
        }

        state.putPredictionConfig(priority, prediction);
    }

    private void storeRate(PredictionRateEvent event)
    {
        int rate = event.getRate();
        settingsStore.setPredictionRate(rate);
    }

    private PredictionConfig withLongInterval(@NonNull PredictionConfig config)
    {
        return withIntervals(config, BASE_INTERVAL, LONG_INTERVAL);
    }

    private PredictionConfig withMediumInterval(@NonNull PredictionConfig config)
    {
        return withIntervals(config, BASE_INTERVAL, MEDIUM_INTERVAL);
    }

    private PredictionConfig withShortInterval(@NonNull PredictionConfig config)
    {
        return new PredictionConfig.Builder(config)
            .setMinInterval(BASE_INTERVAL)
            .setMaxInterval(SHORT_INTERVAL)
            .setStationaryActivities(VEHICLE_ACTIVITIES)
            .setTransitActivities(VEHICLE_ACTIVITIES)
            .build();
    }

    private PredictionConfig withIntervals(@NonNull PredictionConfig config, long minInterval, long maxInterval)
    {
        return new PredictionConfig.Builder(config)
            .setMinInterval(minInterval)
            .setMaxInterval(maxInterval)
            .setStationaryActivities(STATIONARY_ACTIVITIES)
            .setTransitActivities(TRANSIT_ACTIVITIES).build();
    }

    /**
     * Builder class
     */
    public static class Builder
    {
        private SettingsStore settingsStore;

        private int priority;

        public Builder setSettingsStore(SettingsStore store)
        {
            this.settingsStore = store;
            return this;
        }

        public Builder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        public MovementProcessor build()
        {
            return new MovementProcessor(this);
        }
    }
}
