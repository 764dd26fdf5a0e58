package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a base detection and prediction configuration together with per-mode configurations keyed by mode.
 */
public class ConfigurationModes
{

    /**
     * Both maps are TreeMaps ordered by IntegerDescComparator, so iteration follows that
     * comparator rather than insertion order.
     */
    private Map<Integer, DetectionConfig>  detectionConfigs;

    private Map<Integer, PredictionConfig> predictionConfigs;

    @NonNull private DetectionConfig baseDetectionConfig;

    @NonNull private PredictionConfig basePredictionConfig;

    /**
     * Creates a new configuration mode based on a pair of base settings for prediction and detection
     * @param detectionConfig The desired detection settings
     * @param predictionConfig The desired prediction settings
     */
    public ConfigurationModes(@NonNull DetectionConfig detectionConfig, @NonNull PredictionConfig predictionConfig) {
        baseDetectionConfig = detectionConfig;
        basePredictionConfig = predictionConfig;
        // The comparator also decides key equality: keys it ranks equal replace each other on put.
        detectionConfigs = new TreeMap<Integer, DetectionConfig>(new IntegerDescComparator());
        predictionConfigs = new TreeMap<Integer, PredictionConfig>(new IntegerDescComparator());
    }

    /**
     * Gets the map of available detection configurations
     * @return Returns the map
     */
    public Map<Integer, DetectionConfig> getDetectionConfigs() {
        // Returns the live map rather than a copy. Changes made by callers show up here and in
        // equals and hashCode.
        return detectionConfigs;
    }

    /**
     * Gets the base detection configuration
     * @return Returns the base config
     */
    @NonNull
    public DetectionConfig getBaseDetectionConfig() {
        return baseDetectionConfig;
    }

    /**
     * Gets the base prediction configuration
     * @return Returns the base config
     */
    @NonNull
    public PredictionConfig getBasePredictionConfig() {
        return basePredictionConfig;
    }

    /**
     * Gets the map of available prediction configurations
     * @return Returns the map
     */
    public Map<Integer, PredictionConfig> getPredictionConfigs() {
        // Returns the live map, as getDetectionConfig does.
        return predictionConfigs;
    }

    /**
     * Inserts a new mode configuration to the detection modes
     * @param key Unique key for this mode
     * @param detectionConfig The configuration for this key
     */
    public void putDetectionConfig(int key, @NonNull DetectionConfig detectionConfig) {
        // An existing entry under the same key is replaced.
        detectionConfigs.put(key, detectionConfig);
    }

    /**
     * Inserts a new mode configuration to the prediction modes
     * @param key Unique key for this mode
     * @param predictionConfig The configuration for this key
     */
    public void putPredictionConfig(int key, @NonNull PredictionConfig predictionConfig) {
        predictionConfigs.put(key, predictionConfig);
    }

    /**
     * Removes all modes and sets new base configurations
     * @param detectionConfig Default detection settings
     * @param predictionConfig Default prediction settings
     */
    public void reset(@NonNull DetectionConfig detectionConfig, @NonNull PredictionConfig predictionConfig) {
        // Replaces both base configs and then empties both maps, so afterwards only the base
        // configs remain.
        basePredictionConfig = predictionConfig;
        baseDetectionConfig = detectionConfig;

        detectionConfigs.clear();
        predictionConfigs.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ConfigurationModes that = (ConfigurationModes) o;

        if (!baseDetectionConfig.equals(that.baseDetectionConfig)) { return false; }
        if (!basePredictionConfig.equals(that.basePredictionConfig)) { return false; }
        // The map null checks are defensive. The constructor always assigns both maps and nothing
        // reassigns them.
        if (detectionConfigs != null ? !detectionConfigs.equals(that.detectionConfigs) :
            that.detectionConfigs != null) { return false; }
        return predictionConfigs != null ? predictionConfigs
                .equals(that.predictionConfigs) : that.predictionConfigs == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order that equals compares them, so equal objects hash
        // equally.
        int result = baseDetectionConfig.hashCode();
        result = 31 * result + basePredictionConfig.hashCode();
        result = 31 * result + (detectionConfigs != null ? detectionConfigs.hashCode() : 0);
        result = 31 * result + (predictionConfigs != null ? predictionConfigs.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConfigurationModes{" +
            "baseDetectionConfig=" + baseDetectionConfig +
            ", basePredictionConfig=" + basePredictionConfig +
            ", detectionConfigs=" + detectionConfigs +
            ", predictionConfigs=" + predictionConfigs +
            '}';
    }
}
