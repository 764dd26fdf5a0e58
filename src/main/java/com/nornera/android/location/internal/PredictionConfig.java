/*
 * Bundles the visit prediction settings into an immutable value whose defaults live in the
 * Builder. The no-argument constructor builds from a fresh Builder, and toBuilder starts a Builder
 * from an existing config so that a few fields can be changed and a new config built. The private
 * constructor copies every builder field and wraps each set in a read-only copy, so neither the
 * builder nor a caller of the getters can alter a built config. equals and hashCode cover all
 * twenty fields.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * How visits are predicted: the geofences around the last visit, the activity transitions watched
 * in each state and the wake-up alarms. Times are in milliseconds, radii in metres. Immutable; a
 * changed copy is made through the Builder.
 */
public class PredictionConfig
{
    private final boolean enabled;
    private final boolean activityRecognitionEnabled;
    private final Set<IntPair> stationaryActivities;
    private final Set<IntPair> transitActivities;
    private final boolean transitGeofenceEnabled;
    private final boolean stationaryGeofenceEnabled;
    private final float geofenceRadius;
    private final float maxGeofenceRadius;
    private final long loiteringDelay;
    /**
     * Boxed, so it can be null; RadiusCalculator treats a null delay as zero milliseconds.
     */
    private final Integer responsivenessDelay;
    private final long geofenceExpiration;
    private final Set<TimeOfDay> timesOfDay;
    private final int maxAlarmCount;
    private final long minIntervalMillis;
    private final long maxIntervalMillis;
    private final int exponentialThreshold;
    private final int linearBackoffMode;
    private final boolean exactAlarm;
    private final long minDuration;
    private final long minWindow;

    /**
     * Every field takes the Builder's default.
     */
    public PredictionConfig()
    {
        this(new Builder());
    }

    private PredictionConfig(Builder builder)
    {
        enabled = builder.enabled;
        activityRecognitionEnabled = builder.activityRecognitionEnabled;
        // Copying into a new HashSet before wrapping keeps later changes to the builder's set out
        // of this config. The getters then return views that throw UnsupportedOperationException
        // on any change.
        stationaryActivities = Collections.unmodifiableSet(new HashSet<>(builder.stationaryActivities));
        transitActivities = Collections.unmodifiableSet(new HashSet<>(builder.transitActivities));
        transitGeofenceEnabled = builder.transitGeofenceEnabled;
        stationaryGeofenceEnabled = builder.stationaryGeofenceEnabled;
        geofenceRadius = builder.geofenceRadius;
        maxGeofenceRadius = builder.maxGeofenceRadius;
        loiteringDelay = builder.loiteringDelay;
        responsivenessDelay = builder.responsivenessDelay;
        geofenceExpiration = builder.geofenceExpiration;
        // timesOfDay is copied and wrapped the same way; its default is empty.
        timesOfDay = Collections.unmodifiableSet(new HashSet<>(builder.timesOfDay));
        maxAlarmCount = builder.maxAlarmCount;
        minIntervalMillis = builder.minIntervalMillis;
        maxIntervalMillis = builder.maxIntervalMillis;
        exponentialThreshold = builder.exponentialThreshold;
        linearBackoffMode = builder.linearBackoffMode;
        exactAlarm = builder.exactAlarm;
        minDuration = builder.minDuration;
        minWindow = builder.minWindow;
    }

    public Builder toBuilder()
    {
        // The new Builder starts with this config's values, including its read-only sets. A set
        // must therefore be replaced through its setter rather than modified in place, and build
        // then copies it again.
        return new Builder(this);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isActivityRecognitionEnabled()
    {
        return activityRecognitionEnabled;
    }

    /**
     * The (activity, transition) pairs watched while the user stays at a place.
     */
    @NonNull
    public Set<IntPair> getStationaryActivities()
    {
        return stationaryActivities;
    }

    /**
     * The (activity, transition) pairs watched while the user is on the way.
     */
    @NonNull
    public Set<IntPair> getTransitActivities()
    {
        return transitActivities;
    }

    /**
     * Whether the dwell geofence is set while the user is on the way.
     */
    public boolean isTransitGeofenceEnabled()
    {
        return transitGeofenceEnabled;
    }

    /**
     * Whether the exit geofence is set around the place the user stays at.
     */
    public boolean isStationaryGeofenceEnabled()
    {
        return stationaryGeofenceEnabled;
    }

    public float getGeofenceRadius()
    {
        return geofenceRadius;
    }

    public float getMaxGeofenceRadius()
    {
        return maxGeofenceRadius;
    }

    public long getLoiteringDelay()
    {
        return loiteringDelay;
    }

    public Integer getResponsivenessDelay()
    {
        return responsivenessDelay;
    }

    public long getGeofenceExpiration()
    {
        return geofenceExpiration;
    }

    /**
     * The times of day at which a visit is looked for.
     */
    @NonNull
    public Set<TimeOfDay> getTimesOfDay()
    {
        return timesOfDay;
    }

    /**
     * The most wake-up alarms within the max interval; at least 1.
     */
    public int getMaxAlarmCount()
    {
        return maxAlarmCount;
    }

    public long getMinIntervalMillis()
    {
        return minIntervalMillis;
    }

    public long getMaxIntervalMillis()
    {
        return maxIntervalMillis;
    }

    /**
     * The alarm count from which the delay between alarms grows exponentially.
     */
    public int getExponentialThreshold()
    {
        return exponentialThreshold;
    }

    /**
     * 0 keeps the delay below the exponential threshold constant; any other value grows it
     * linearly.
     */
    public int getLinearBackoffMode()
    {
        return linearBackoffMode;
    }

    public boolean isExactAlarm()
    {
        return exactAlarm;
    }

    public long getMinDuration()
    {
        return minDuration;
    }

    public long getMinWindow()
    {
        return minWindow;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain PredictionConfig.
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        PredictionConfig that = (PredictionConfig) o;

        // Primitive fields are compared first, then the boxed delay null-safely, then the sets.
        // The sets compare by contents, regardless of order or of the Set implementation behind
        // them.
        return enabled == that.enabled && activityRecognitionEnabled == that.activityRecognitionEnabled
                && transitGeofenceEnabled == that.transitGeofenceEnabled
                && stationaryGeofenceEnabled == that.stationaryGeofenceEnabled
                && Float.compare(that.geofenceRadius, geofenceRadius) == 0
                && Float.compare(that.maxGeofenceRadius, maxGeofenceRadius) == 0
                && loiteringDelay == that.loiteringDelay && geofenceExpiration == that.geofenceExpiration
                && maxAlarmCount == that.maxAlarmCount && minIntervalMillis == that.minIntervalMillis
                && maxIntervalMillis == that.maxIntervalMillis && exponentialThreshold == that.exponentialThreshold
                && linearBackoffMode == that.linearBackoffMode && exactAlarm == that.exactAlarm
                && minDuration == that.minDuration && minWindow == that.minWindow
                && (responsivenessDelay != null ? responsivenessDelay.equals(that.responsivenessDelay) : that.responsivenessDelay == null)
                && stationaryActivities.equals(that.stationaryActivities)
                && transitActivities.equals(that.transitActivities) && timesOfDay.equals(that.timesOfDay);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode boxes each value. Float's hash uses floatToIntBits, which is consistent
        // with the Float.compare used in equals, and a null responsivenessDelay hashes as 0.
        return Arrays.hashCode(new Object[] { enabled, activityRecognitionEnabled, stationaryActivities,
                transitActivities, transitGeofenceEnabled, stationaryGeofenceEnabled, geofenceRadius,
                maxGeofenceRadius, loiteringDelay, responsivenessDelay, geofenceExpiration, timesOfDay,
                maxAlarmCount, minIntervalMillis, maxIntervalMillis, exponentialThreshold, linearBackoffMode,
                exactAlarm, minDuration, minWindow });
    }

    /**
     * Starts from the defaults, or from a copy of the given config.
     */
    public static class Builder
    {
        boolean enabled = true;
        /**
         * These flags are on by default, like the geofence flags below. They have no setter, so
         * they change only through Builder(PredictionConfig) or by assigning the package-private
         * field from same-package code.
         */
        boolean activityRecognitionEnabled = true;
        // When still, a vehicle or bicycle start is watched; on the way, the stop.
        Set<IntPair> stationaryActivities = new HashSet<>(Arrays.asList(new IntPair(0, 0), new IntPair(1, 0)));
        /**
         * The default HashSets are mutable, unlike the read-only sets that
         * Builder(PredictionConfig) takes over.
         */
        Set<IntPair> transitActivities = new HashSet<>(Collections.singletonList(new IntPair(3, 0)));
        boolean transitGeofenceEnabled = true;
        boolean stationaryGeofenceEnabled = true;
        /**
         * Defaults of 100 m here and 300 m at most below; RadiusCalculator bounds its geofence
         * radius by these two.
         */
        float geofenceRadius = 100;
        float maxGeofenceRadius = 300;
        /**
         * Five minutes, which is 300,000 ms.
         */
        long loiteringDelay = TimeUnit.MINUTES.toMillis(5);
        /**
         * One minute is 60,000 ms; that fits in an int, so the cast loses nothing.
         */
        Integer responsivenessDelay = (int) TimeUnit.MINUTES.toMillis(1);
        /**
         * One day, which is 86,400,000 ms.
         */
        long geofenceExpiration = TimeUnit.DAYS.toMillis(1);
        Set<TimeOfDay> timesOfDay = new HashSet<>();
        /**
         * Five alarms. The interval bounds below are 10 minutes (600,000 ms) and one hour
         * (3,600,000 ms).
         */
        int maxAlarmCount = 5;
        long minIntervalMillis = TimeUnit.MINUTES.toMillis(10);
        long maxIntervalMillis = TimeUnit.HOURS.toMillis(1);
        /**
         * With the default threshold of 3 and the non-zero mode of 1, the getter comments mean the
         * delay grows linearly for the first alarms and exponentially from the third on.
         */
        int exponentialThreshold = 3;
        int linearBackoffMode = 1;
        boolean exactAlarm = false;
        /**
         * Five minutes here and ten minutes below, which are 300,000 and 600,000 ms.
         */
        long minDuration = TimeUnit.MINUTES.toMillis(5);
        long minWindow = TimeUnit.MINUTES.toMillis(10);

        /**
         * Leaves every field at the defaults above.
         */
        public Builder()
        {
        }

        /**
         * Can read the config's private fields because it is nested in PredictionConfig. The sets
         * are taken by reference, and they are the config's read-only views.
         */
        public Builder(PredictionConfig config)
        {
            enabled = config.enabled;
            activityRecognitionEnabled = config.activityRecognitionEnabled;
            stationaryActivities = config.stationaryActivities;
            transitActivities = config.transitActivities;
            transitGeofenceEnabled = config.transitGeofenceEnabled;
            stationaryGeofenceEnabled = config.stationaryGeofenceEnabled;
            geofenceRadius = config.geofenceRadius;
            maxGeofenceRadius = config.maxGeofenceRadius;
            loiteringDelay = config.loiteringDelay;
            responsivenessDelay = config.responsivenessDelay;
            geofenceExpiration = config.geofenceExpiration;
            timesOfDay = config.timesOfDay;
            maxAlarmCount = config.maxAlarmCount;
            minIntervalMillis = config.minIntervalMillis;
            maxIntervalMillis = config.maxIntervalMillis;
            exponentialThreshold = config.exponentialThreshold;
            linearBackoffMode = config.linearBackoffMode;
            exactAlarm = config.exactAlarm;
            minDuration = config.minDuration;
            minWindow = config.minWindow;
        }

        /**
         * Each setter stores the value as given and returns this, so calls can be chained before
         * build.
         */
        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        /**
         * The activities watched while the user stays at a place.
         */
        public Builder setStationaryActivities(Set<IntPair> stationaryActivities)
        {
            // The set is kept by reference until build copies it. Changes made to it before build
            // reach the new config, and later changes do not.
            this.stationaryActivities = stationaryActivities;
            return this;
        }

        /**
         * The activities watched while the user is on the way.
         */
        public Builder setTransitActivities(Set<IntPair> transitActivities)
        {
            this.transitActivities = transitActivities;
            return this;
        }

        public Builder setGeofenceRadius(float geofenceRadius)
        {
            this.geofenceRadius = geofenceRadius;
            return this;
        }

        public Builder setTimesOfDay(Set<TimeOfDay> timesOfDay)
        {
            // Follows the same rule as the activity sets: kept by reference and copied at build.
            this.timesOfDay = timesOfDay;
            return this;
        }

        /**
         * The most wake-up alarms within the max interval.
         */
        public Builder setMaxAlarmCount(int maxAlarmCount)
        {
            this.maxAlarmCount = maxAlarmCount;
            return this;
        }

        /**
         * Values are in milliseconds, like the defaults above; no unit conversion is done.
         */
        public Builder setMinInterval(long minInterval)
        {
            this.minIntervalMillis = minInterval;
            return this;
        }

        public Builder setMaxInterval(long maxInterval)
        {
            this.maxIntervalMillis = maxInterval;
            return this;
        }

        public Builder setMinDuration(long minDuration)
        {
            this.minDuration = minDuration;
            return this;
        }

        public Builder setMinWindow(long minWindow)
        {
            this.minWindow = minWindow;
            return this;
        }

        public PredictionConfig build()
        {
            // May be called more than once. Each call copies the builder's current state into a
            // new config, so the builder can be reused.
            return new PredictionConfig(this);
        }
    }
}
