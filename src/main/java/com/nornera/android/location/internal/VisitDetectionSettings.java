/*
 * Two-way bridge between the visit-detection section's JSON and DetectionConfig. The config
 * constructor writes eighteen keys, and build reads the same keys back with the builder's values
 * as fallbacks. Key names in both methods must stay identical, or a stored setting is lost and
 * returns to its default on reload. Three float settings are widened to double in the JSON and
 * cast back to float in build.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;

/**
 * The "vd" section of the location settings, kept as the server sent it. A key left out, or a value
 * of the wrong type, keeps the default of DetectionConfig.
 */
public class VisitDetectionSettings extends SettingsSection
{
    /**
     * Leaves the section empty, so build() returns a DetectionConfig with every default.
     */
    public VisitDetectionSettings()
    {
    }

    /**
     * The section that builds the given config again, so the config can be stored.
     */
    public VisitDetectionSettings(DetectionConfig config) throws JSONException
    {
        // put refuses NaN or infinite doubles with JSONException, so a config holding such a value
        // cannot be turned into a section.
        json.put("enabled", config.isEnabled())
            .put("max_localizations", config.getMaxLocalizations())
            .put("match_weight", config.getMatchWeight())
            .put("wifi_scorer_enabled", config.isWifiScorerEnabled())
            .put("wifi_threshold", config.getWifiThreshold())
            .put("wifi_set_overlap", config.useWifiSetOverlap())
            .put("wifi_connected_boost", config.getWifiConnectedBoost())
            .put("wifi_upper_limit", config.getWifiUpperLimit())
            .put("similarity_lower_limit", config.getSimilarityLowerLimit())
            .put("wifi_max_adjustment", config.getWifiMaxAdjustment())
            .put("location_scorer_enabled", config.isLocationScorerEnabled())
            .put("distance_threshold", config.getDistanceThreshold())
            .put("location_max_deviation", config.getLocationMaxDeviation())
            .put("cell_scorer_enabled", config.isCellScorerEnabled())
            .put("cell_max_score", config.getCellMaxScore())
            .put("cell_threshold", config.getCellThreshold())
            .put("cell_upper_limit", config.getCellUpperLimit())
            .put("activity_confidence_threshold", config.getActivityConfidenceThreshold());
    }

    public DetectionConfig build()
    {
        DetectionConfig.Builder builder = new DetectionConfig.Builder();
        builder.enabled = json.optBoolean("enabled", builder.enabled);
        // optInt truncates a fractional number, so 3.7 in the JSON gives 3; wifi_connected_boost
        // and activity_confidence_threshold behave the same way.
        builder.maxLocalizations = json.optInt("max_localizations", builder.maxLocalizations);
        builder.matchWeight = json.optDouble("match_weight", builder.matchWeight);
        builder.wifiScorerEnabled = json.optBoolean("wifi_scorer_enabled", builder.wifiScorerEnabled);
        // Narrowed back to float. A value that was written from a float round-trips unchanged,
        // while a double sent by the server loses precision here.
        builder.wifiThreshold = (float) json.optDouble("wifi_threshold", builder.wifiThreshold);
        builder.wifiSetOverlap = json.optBoolean("wifi_set_overlap", builder.wifiSetOverlap);
        builder.wifiConnectedBoost = json.optInt("wifi_connected_boost", builder.wifiConnectedBoost);
        builder.wifiUpperLimit = json.optDouble("wifi_upper_limit", builder.wifiUpperLimit);
        builder.similarityLowerLimit = json.optDouble("similarity_lower_limit", builder.similarityLowerLimit);
        builder.wifiMaxAdjustment = json.optDouble("wifi_max_adjustment", builder.wifiMaxAdjustment);
        builder.locationScorerEnabled = json.optBoolean("location_scorer_enabled", builder.locationScorerEnabled);
        builder.distanceThreshold = (float) json.optDouble("distance_threshold", builder.distanceThreshold);
        builder.locationMaxDeviation = json.optDouble("location_max_deviation", builder.locationMaxDeviation);
        builder.cellScorerEnabled = json.optBoolean("cell_scorer_enabled", builder.cellScorerEnabled);
        builder.cellMaxScore = json.optDouble("cell_max_score", builder.cellMaxScore);
        builder.cellThreshold = (float) json.optDouble("cell_threshold", builder.cellThreshold);
        builder.cellUpperLimit = json.optDouble("cell_upper_limit", builder.cellUpperLimit);
        builder.activityConfidenceThreshold = json.optInt("activity_confidence_threshold", builder.activityConfidenceThreshold);
        return builder.build();
    }
}
