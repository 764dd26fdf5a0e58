/*
 * Holds the visit-detection tuning values as an immutable value object. The Builder carries the
 * defaults, the private constructor copies every Builder field, and equals and hashCode compare
 * all eighteen values through one shared array. To change a config, copy it into a Builder, change
 * it and build again; the result is a new instance and the original is untouched.
 */
package com.nornera.android.location.internal;

import java.util.Arrays;

/**
 * How visits are detected: which scorers compare fingerprints, with their thresholds and limits
 * (similarities in [0, 1], distances in metres, activity confidences in [0, 100]). Immutable; a
 * changed copy is made through the Builder.
 */
public class DetectionConfig
{
    /**
     * Each field appears in the Builder, in both copying constructors and in values(); a field
     * left out of values() would be ignored by equals and hashCode.
     */
    private final boolean enabled;
    private final int maxLocalizations;
    private final double matchWeight;
    private final boolean wifiScorerEnabled;
    private final float wifiThreshold;
    private final boolean wifiSetOverlap;
    private final int wifiConnectedBoost;
    private final double wifiUpperLimit;
    private final double similarityLowerLimit;
    private final double wifiMaxAdjustment;
    private final boolean locationScorerEnabled;
    private final float distanceThreshold;
    private final double locationMaxDeviation;
    private final boolean cellScorerEnabled;
    private final double cellMaxScore;
    private final float cellThreshold;
    private final double cellUpperLimit;
    private final int activityConfidenceThreshold;

    /**
     * Gives the same values as new Builder().build(), so two default configs are equal.
     */
    public DetectionConfig()
    {
        this(new Builder());
    }

    /**
     * Every field is a primitive copied from the builder, so changing the builder after build does
     * not change this config.
     */
    private DetectionConfig(Builder builder)
    {
        enabled = builder.enabled;
        maxLocalizations = builder.maxLocalizations;
        matchWeight = builder.matchWeight;
        wifiScorerEnabled = builder.wifiScorerEnabled;
        wifiThreshold = builder.wifiThreshold;
        wifiSetOverlap = builder.wifiSetOverlap;
        wifiConnectedBoost = builder.wifiConnectedBoost;
        wifiUpperLimit = builder.wifiUpperLimit;
        similarityLowerLimit = builder.similarityLowerLimit;
        wifiMaxAdjustment = builder.wifiMaxAdjustment;
        locationScorerEnabled = builder.locationScorerEnabled;
        distanceThreshold = builder.distanceThreshold;
        locationMaxDeviation = builder.locationMaxDeviation;
        cellScorerEnabled = builder.cellScorerEnabled;
        cellMaxScore = builder.cellMaxScore;
        cellThreshold = builder.cellThreshold;
        cellUpperLimit = builder.cellUpperLimit;
        activityConfidenceThreshold = builder.activityConfidenceThreshold;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The most localization events reported while the user stays at one place.
     */
    public int getMaxLocalizations()
    {
        return maxLocalizations;
    }

    /**
     * The weight of the scores of the matching results.
     */
    public double getMatchWeight()
    {
        return matchWeight;
    }

    public boolean isWifiScorerEnabled()
    {
        return wifiScorerEnabled;
    }

    public float getWifiThreshold()
    {
        return wifiThreshold;
    }

    public boolean useWifiSetOverlap()
    {
        return wifiSetOverlap;
    }

    public int getWifiConnectedBoost()
    {
        return wifiConnectedBoost;
    }

    public double getWifiUpperLimit()
    {
        return wifiUpperLimit;
    }

    /**
     * The lower similarity limit of both the Wi-Fi and the cell scorer.
     */
    public double getSimilarityLowerLimit()
    {
        return similarityLowerLimit;
    }

    public double getWifiMaxAdjustment()
    {
        return wifiMaxAdjustment;
    }

    public boolean isLocationScorerEnabled()
    {
        return locationScorerEnabled;
    }

    public float getDistanceThreshold()
    {
        return distanceThreshold;
    }

    public double getLocationMaxDeviation()
    {
        return locationMaxDeviation;
    }

    public boolean isCellScorerEnabled()
    {
        return cellScorerEnabled;
    }

    public double getCellMaxScore()
    {
        return cellMaxScore;
    }

    public float getCellThreshold()
    {
        return cellThreshold;
    }

    public double getCellUpperLimit()
    {
        return cellUpperLimit;
    }

    public int getActivityConfidenceThreshold()
    {
        return activityConfidenceThreshold;
    }

    @Override
    public boolean equals(Object o)
    {
        // The same instance returns true without comparing fields.
        if(this == o)
        {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // DetectionConfig.
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        DetectionConfig that = (DetectionConfig) o;

        // The boxed values are compared pairwise with equals, so doubles and floats compare as
        // Double and Float do: two NaN values are equal, while 0.0 and -0.0 are not.
        return Arrays.equals(values(), that.values());
    }

    @Override
    public int hashCode()
    {
        // Built from the same array as equals, so equal configs always get equal hash codes.
        return Arrays.hashCode(values());
    }

    private Object[] values()
    {
        // Both configs in a comparison build the array in the same order, so positions line up;
        // hashCode also depends on this order.
        return new Object[] { enabled, maxLocalizations, matchWeight, wifiScorerEnabled, wifiThreshold, wifiSetOverlap,
                wifiConnectedBoost, wifiUpperLimit, similarityLowerLimit, wifiMaxAdjustment, locationScorerEnabled,
                distanceThreshold, locationMaxDeviation, cellScorerEnabled, cellMaxScore, cellThreshold, cellUpperLimit,
                activityConfidenceThreshold };
    }

    /**
     * Starts from the defaults, or from a copy of the given config.
     */
    public static class Builder
    {
        /**
         * These fields are package-private, so code in this package can set any of them before
         * build; from outside the package, only setStrict and setThreshold change values.
         */
        boolean enabled = true;
        int maxLocalizations = 3;
        double matchWeight = 2;
        boolean wifiScorerEnabled = true;
        float wifiThreshold = 0.5f;
        boolean wifiSetOverlap = false;
        int wifiConnectedBoost = 3;
        double wifiUpperLimit = 0.8;
        double similarityLowerLimit = 0.2;
        double wifiMaxAdjustment = 0.5;
        boolean locationScorerEnabled = true;
        /**
         * In metres, as the class description gives distances.
         */
        float distanceThreshold = 100;
        double locationMaxDeviation = 0.5;
        boolean cellScorerEnabled = true;
        double cellMaxScore = 0.5;
        float cellThreshold = 0.5f;
        double cellUpperLimit = 1;
        /**
         * On the 0 to 100 activity confidence scale.
         */
        int activityConfidenceThreshold = 80;

        public Builder()
        {
        }

        /**
         * Copies every field, so new Builder(config).build() equals config until a setter is
         * called.
         */
        public Builder(DetectionConfig config)
        {
            enabled = config.enabled;
            maxLocalizations = config.maxLocalizations;
            matchWeight = config.matchWeight;
            wifiScorerEnabled = config.wifiScorerEnabled;
            wifiThreshold = config.wifiThreshold;
            wifiSetOverlap = config.wifiSetOverlap;
            wifiConnectedBoost = config.wifiConnectedBoost;
            wifiUpperLimit = config.wifiUpperLimit;
            similarityLowerLimit = config.similarityLowerLimit;
            wifiMaxAdjustment = config.wifiMaxAdjustment;
            locationScorerEnabled = config.locationScorerEnabled;
            distanceThreshold = config.distanceThreshold;
            locationMaxDeviation = config.locationMaxDeviation;
            cellScorerEnabled = config.cellScorerEnabled;
            cellMaxScore = config.cellMaxScore;
            cellThreshold = config.cellThreshold;
            cellUpperLimit = config.cellUpperLimit;
            activityConfidenceThreshold = config.activityConfidenceThreshold;
        }

        /**
         * Strict Wi-Fi matching: the Wi-Fi scorer takes the set overlap of the scans.
         */
        public Builder setStrict(boolean strict)
        {
            this.wifiSetOverlap = strict;
            return this;
        }

        /**
         * The Wi-Fi similarity above which two scans match.
         */
        public Builder setThreshold(float threshold)
        {
            this.wifiThreshold = threshold;
            return this;
        }

        public DetectionConfig build()
        {
            // Each call makes a new config; the builder keeps its values and can be changed and
            // built again.
            return new DetectionConfig(this);
        }
    }
}
