/*
 * Gives read access to the location settings, split into typed sections. initialize is called once
 * to start updates, and a section is fetched each time it is needed instead of being kept, because
 * each getter reflects the latest settings.
 */
package com.nornera.android.location.internal;

/**
 * The session manager: the location settings in force, one section per getter. Each getter returns
 * the section of the latest settings, so a reader that asks again sees an update.
 */
public interface AppConfig
{
    /**
     * Starts taking settings updates and announces the events config of the settings in force.
     */
    void initialize();

    ScanConfig getScanConfig();

    /**
     * Returns the battery section of the settings.
     */
    BatteryConfig getServiceConfig();

    UserApplicationsConfig getUserApplicationsConfig();

    VisitsClientConfig getVisitsClientConfig();

    DetectionConfig getVisitDetectionConfig();

    PredictionConfig getVisitPredictionConfig();

    PlacesDetectionConfig getVisitsModeManagerConfig();

    VisitsStorageConfig getVisitsStorageConfig();

    FingerprintGeneratorConfig getFingerprintGeneratorConfig();

    EnvironmentDetectorConfig getEnvironmentDetectorConfig();

    LocalizationRefreshConfig getLocalizationRefreshConfig();
}
