/*
 * Picks the settings to apply: the first non-null config met while iterating the state's config
 * map, or the base config when none is present. Which entry comes first depends on the map's
 * iteration order, not on this class.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Map;

public class LocationResolver
{
    public DetectionConfig resolveLocationSettings(@NonNull ConfigurationModes state)
    {
        for (Map.Entry<Integer, DetectionConfig> entry : state.getDetectionConfigs().entrySet())
        {
            DetectionConfig settings = entry.getValue();
            if (settings != null)
            {
                return settings;
            }
        }

        return state.getBaseDetectionConfig();
    }

    /**
     * Same rule as resolveLocationSettings, applied to prediction configs.
     */
    public PredictionConfig resolvePlaceSettings(@NonNull ConfigurationModes state)
    {
        for (Map.Entry<Integer, PredictionConfig> entry : state.getPredictionConfigs().entrySet())
        {
            PredictionConfig settings = entry.getValue();
            if (settings != null)
            {
                return settings;
            }
        }

        return state.getBasePredictionConfig();
    }
}
