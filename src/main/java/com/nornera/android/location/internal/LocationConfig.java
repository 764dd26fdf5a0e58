package com.nornera.android.location.internal;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.common.private_.SettingsSource;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * Holds the "location" section of the remote settings. Each field is one subsection and stays null
 * when the JSON did not carry it.
 */
public class LocationConfig implements JsonConvertible
{
    public static final String LOG_TAG = LogTags.forClass(LocationConfig.class);

    UserApplicationsSettings userActivity;
    ServiceSettings services;
    ScanSettings scan;
    VisitsClientSettings visitMetrics;
    VisitDetectionSettings visitDetails;
    VisitPredictionSettings visitPaths;
    StorageLimitsConfig visitSummary;
    PlacesDetectionConfig visitMetricsExtra;
    AnalyticsConfig analytics;
    ApStats eventData;
    FingerprintConfig foregroundConfig;
    LocalizationConfig localizationConfig;
    AnalyticsConfig analyticsExtra;

    /**
     * Merges the "location" section into this object. Any Throwable is swallowed, including
     * runtime errors. A failure partway through keeps the sections already assigned and leaves the
     * rest as they were.
     */
    public void loadFrom(SettingsSource settings)
    {
        try
        {
            JSONObject configJson = settings.getSection("location");

            if(configJson != null)
            {
                parseFromJSON(configJson);
            }
        } catch(Throwable t)
        {
            // Invalid settings are ignored
        }
    }

    /**
     * Only sections that were parsed reach the builder, and the others keep the builder's own
     * values. Field names differ from the configs they feed, so go by the setter. For example,
     * eventData feeds the environment detector config, and analyticsExtra feeds the events config.
     */
    public LocationSdkConfig build()
    {
        LocationSdkConfig.Builder configBuilder = new LocationSdkConfig.Builder();

        if(userActivity != null) configBuilder.setUserApplicationsConfig(userActivity.build());
        if(services != null) configBuilder.setServiceConfig(services.build());
        if(scan != null) configBuilder.setScanConfig(scan.build());
        if(visitMetrics != null) configBuilder.setVisitsClientConfig(visitMetrics.build());
        if(visitDetails != null) configBuilder.setVisitDetectionConfig(visitDetails.build());
        if(visitPaths != null) configBuilder.setVisitPredictionConfig(visitPaths.build());
        if(visitMetricsExtra != null) configBuilder.setVisitsModeManagerConfig(visitMetricsExtra);
        if(visitSummary != null) configBuilder.setVisitsStorageConfig(visitSummary.toConfig());
        if(eventData != null) configBuilder.setEnvironmentDetectorConfig(eventData.toConfig());
        if(foregroundConfig != null) configBuilder.setFingerprintGeneratorConfig(foregroundConfig.build());
        if(localizationConfig != null) configBuilder.setLocalizationRefreshConfig(localizationConfig.build());
        if(analyticsExtra != null) configBuilder.setEventsConfig(analyticsExtra.build());

        return configBuilder.build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        LocationConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return LocationConfigJson.toJson(this);
    }
}
