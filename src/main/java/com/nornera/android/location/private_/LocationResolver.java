package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Map;

public class LocationResolver
{
    /**
     * The first non-null detection config in the map's iteration order wins; with none, the base
     * config is returned. Which processor prevails therefore depends on that map's key ordering.
     */
    public LocationSettings resolveLocationSettings(@NonNull LocationState state)
    {
        for (Map.Entry<Integer, LocationSettings> entry : state.getDetectionConfigs().entrySet())
        {
            LocationSettings settings = entry.getValue();
            if (settings != null)
            {
                return settings;
            }
        }

        return state.getBaseDetectionConfig();
    }

    /**
     * Same rule as for detection: first non-null prediction config, else the base.
     */
    public PlaceSettings resolvePlaceSettings(@NonNull LocationState state)
    {
        for (Map.Entry<Integer, PlaceSettings> entry : state.getPredictionConfigs().entrySet())
        {
            PlaceSettings settings = entry.getValue();
            if (settings != null)
            {
                return settings;
            }
        }

        return state.getBasePredictionConfig();
    }
}
