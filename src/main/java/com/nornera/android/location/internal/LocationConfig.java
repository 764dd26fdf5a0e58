/*
 * Top-level location settings: each field is one optional section, filled from the "location" part
 * of a SettingsSource and later turned into a LocationSdkConfig. Parsing goes through
 * LocationConfigJson, which creates a section object only when its key is present, so build() sees
 * null for every section the settings left out. build() reflects only what an earlier loadFrom or
 * parseFromJSON set.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.common.private_.SettingsSource;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

public class LocationConfig implements JsonConvertible
{
    public static final String LOG_TAG = LogTags.forClass(LocationConfig.class);

    UserApplicationsSettings userApplications;
    ServiceSettings services;
    ScanSettings scan;
    VisitsClientSettings visitsClient;
    VisitDetectionSettings visitDetails;
    VisitPredictionSettings visitPrediction;
    StorageLimitsConfig visitsStorage;
    PlacesDetectionConfig visitsModeManager;
    AnalyticsConfig analytics;
    ApStats environmentDetector;
    FingerprintConfig fingerprintGenerator;
    LocalizationConfig localizationConfig;
    AnalyticsConfig events;

    /**
     * Any Throwable from reading or parsing is swallowed. Sections parsed before the failure stay
     * assigned, and so does the partly filled section that failed; the remaining sections stay
     * null and keep the builder's defaults.
     */
    public void loadFrom(SettingsSource settings)
    {
        try
        {
            JSONObject configJson = settings.getSection("location");

            // When getSection yields null, nothing is parsed and all fields keep their values.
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
     * values.
     */
    public LocationSdkConfig build()
    {
        // Most sections are converted with their own build() or toConfig(); visitsModeManager is
        // passed to the builder as the PlacesDetectionConfig object itself.
        LocationSdkConfig.Builder configBuilder = new LocationSdkConfig.Builder();

        if(userApplications != null) configBuilder.setUserApplicationsConfig(userApplications.build());
        if(services != null) configBuilder.setServiceConfig(services.build());
        if(scan != null) configBuilder.setScanConfig(scan.build());
        if(visitsClient != null) configBuilder.setVisitsClientConfig(visitsClient.build());
        if(visitDetails != null) configBuilder.setVisitDetectionConfig(visitDetails.build());
        if(visitPrediction != null) configBuilder.setVisitPredictionConfig(visitPrediction.build());
        if(visitsModeManager != null) configBuilder.setVisitsModeManagerConfig(visitsModeManager);
        if(visitsStorage != null) configBuilder.setVisitsStorageConfig(visitsStorage.toConfig());
        if(environmentDetector != null) configBuilder.setEnvironmentDetectorConfig(environmentDetector.toConfig());
        if(fingerprintGenerator != null) configBuilder.setFingerprintGeneratorConfig(fingerprintGenerator.build());
        if(localizationConfig != null) configBuilder.setLocalizationRefreshConfig(localizationConfig.build());
        if(events != null) configBuilder.setEventsConfig(events.build());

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
