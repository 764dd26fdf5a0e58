/*
 * Aggregates the configs of the location SDK's parts, twelve sub-configs in all, into one value
 * built through Builder. The private constructor replaces every sub-config left null with a new
 * default instance of its class. It then adds each DEFAULT_EVENTS entry whose name is missing from
 * the events map of the EventsConfig. toBuilder feeds the current sub-configs back into a fresh
 * Builder, so a config can be copied with a few parts replaced. equals and hashCode cover all
 * twelve sub-configs through their own equals and hashCode.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.EventConfig;
import com.nornera.android.common.private_.EventsConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * This class will hold all information on how to configure
 * location and which events will be sent by the SDK.
 */
public class LocationSdkConfig
{
    /**
     * Public and mutable. The constructor reads it on every build, so any change to it affects
     * every config built afterwards. It is filled once, in the static block below, when the class
     * initializes.
     */
    @VisibleForTesting
    public static final Map<String, EventConfig> DEFAULT_EVENTS = new HashMap<>();
    /**
     * Registers twelve event names. Three get mandatory and enabled, two get enabled only, six get
     * a priority of 1, 2 or 3, and check_in gets mandatory only. Whatever EventConfig.Builder
     * leaves unset keeps its own default.
     */
    static
    {
        // Both mandatory and enabled are set for this event and the next two.
        DEFAULT_EVENTS.put("data_collection_disabled_event",
                new EventConfig.Builder().setMandatory(true).setEnabled(true).build());

        DEFAULT_EVENTS.put("authentication_request_event",
                new EventConfig.Builder().setMandatory(true).setEnabled(true).build());

        DEFAULT_EVENTS.put("health_event",
                new EventConfig.Builder().setMandatory(true).setEnabled(true).build());

        // Enabled without mandatory, for this event and screen_view_event.
        DEFAULT_EVENTS.put("user_session_event",
                new EventConfig.Builder().setEnabled(true).build());

        DEFAULT_EVENTS.put("screen_view_event",
                new EventConfig.Builder().setEnabled(true).build());

        // Priorities assigned here and below are 1 for user_profile and wifi_scan_event, 2 for
        // connection_event and mobile_network_info_event, and 3 for runtime_permissions and
        // request_performed_event.
        DEFAULT_EVENTS.put("user_profile",
                new EventConfig.Builder().setPriority(1).build());

        DEFAULT_EVENTS.put("connection_event",
                new EventConfig.Builder().setPriority(2).build());

        DEFAULT_EVENTS.put("mobile_network_info_event",
                new EventConfig.Builder().setPriority(2).build());


        DEFAULT_EVENTS.put("runtime_permissions",
                new EventConfig.Builder().setPriority(3).build());

        DEFAULT_EVENTS.put("request_performed_event",
                new EventConfig.Builder().setPriority(3).build());

        DEFAULT_EVENTS.put("wifi_scan_event",
                new EventConfig.Builder().setPriority(1).build());

        // Unlike the first three mandatory events, check_in does not call setEnabled(true).
        DEFAULT_EVENTS.put("check_in", new EventConfig.Builder().setMandatory(true).build());
    }

    /**
     * None of these fields is null once built, since the constructor substitutes a default for
     * each null builder field.
     */
    private ScanConfig scanConfig;
    /**
     * Typed BatteryConfig but stored as serviceConfig; the getter and the builder setter use the
     * serviceConfig name as well.
     */
    private BatteryConfig serviceConfig;
    private UserApplicationsConfig userApplicationsConfig;
    private VisitsClientConfig visitsClientConfig;
    private DetectionConfig visitDetectionConfig;
    private PredictionConfig visitPredictionConfig;
    private PlacesDetectionConfig visitsModeManagerConfig;
    private VisitsStorageConfig visitsStorageConfig;
    private EnvironmentDetectorConfig environmentDetectorConfig;
    private FingerprintGeneratorConfig fingerprintGeneratorConfig;
    private LocalizationRefreshConfig localizationRefreshConfig;
    private EventsConfig eventsConfig;

    /**
     * Reached only through Builder.build. Each sub-config falls back to its no-arg constructor, so
     * Builder().build() gives a config made entirely of defaults, with the DEFAULT_EVENTS entries
     * added to the fresh EventsConfig.
     */
    private LocationSdkConfig(Builder builder)
    {
        // Each of these lines follows the same rule: the builder's value if set, otherwise a new
        // default instance, never a shared one.
        scanConfig =
                builder.scanConfig != null ? builder.scanConfig : new ScanConfig();
        serviceConfig = builder.serviceConfig != null ? builder.serviceConfig : new BatteryConfig();
        userApplicationsConfig = builder.userApplicationsConfig != null ? builder.userApplicationsConfig : new UserApplicationsConfig();
        visitsClientConfig = builder.visitsClientConfig != null ? builder.visitsClientConfig : new VisitsClientConfig();
        visitDetectionConfig = builder.visitDetectionConfig != null ? builder.visitDetectionConfig : new DetectionConfig();
        visitPredictionConfig = builder.visitPredictionConfig != null ? builder.visitPredictionConfig : new PredictionConfig();
        visitsModeManagerConfig = builder.visitsModeManagerConfig != null ? builder.visitsModeManagerConfig : new PlacesDetectionConfig();
        visitsStorageConfig = builder.visitsStorageConfig != null ? builder.visitsStorageConfig : new VisitsStorageConfig();
        environmentDetectorConfig = builder.environmentDetectorConfig != null ? builder.environmentDetectorConfig : new EnvironmentDetectorConfig();
        fingerprintGeneratorConfig = builder.fingerprintGeneratorConfig != null ? builder.fingerprintGeneratorConfig : new FingerprintGeneratorConfig();
        localizationRefreshConfig = builder.localizationRefreshConfig != null ? builder.localizationRefreshConfig :
                new LocalizationRefreshConfig();
        // A supplied EventsConfig is kept rather than replaced, and the loop below then adds
        // missing defaults through the map its getEvents returns.
        eventsConfig = builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig();

        // Set the default events that should be enforced on any configuration
        Map<String, EventConfig> events = eventsConfig.getEvents();
        // Adds a default only for names the events map lacks, so an entry the caller already set
        // under the same name wins. For example, if the supplied EventsConfig holds only
        // health_event, the map ends with that caller entry plus the eleven other defaults. The
        // added values are the EventConfig instances from DEFAULT_EVENTS themselves, so every
        // config that takes a default shares that instance.
        for(Map.Entry<String, EventConfig> event : DEFAULT_EVENTS.entrySet())
        {
            if(!events.containsKey(event.getKey()))
            {
                events.put(event.getKey(), event.getValue());
            }
        }

    }

    /**
     * Passes all twelve current references, not copies, so a config built from the result shares
     * sub-config objects with this one until a setter replaces one. Building it runs the
     * default-event merge again, which adds nothing for names already present.
     */
    public Builder toBuilder()
    {
        return new Builder()
                .setScanConfig(scanConfig)
                .setServiceConfig(serviceConfig)
                .setVisitsClientConfig(visitsClientConfig)
                .setVisitDetectionConfig(visitDetectionConfig)
                .setVisitPredictionConfig(visitPredictionConfig)
                .setVisitsModeManagerConfig(visitsModeManagerConfig)
                .setEnvironmentDetectorConfig(environmentDetectorConfig)
                .setFingerprintGeneratorConfig(fingerprintGeneratorConfig)
                .setUserApplicationsConfig(userApplicationsConfig)
                .setVisitsStorageConfig(visitsStorageConfig)
                .setLocalizationRefreshConfig(localizationRefreshConfig)
                .setEventsConfig(eventsConfig);
    }

    /**
     * Getters return the stored instances as they are. Since the fields are never null after
     * construction, callers need no null check.
     */
    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public BatteryConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public UserApplicationsConfig getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public VisitsClientConfig getVisitsClientConfig()
    {
        return visitsClientConfig;
    }

    public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
    {
        return environmentDetectorConfig;
    }

    public DetectionConfig getVisitDetectionConfig()
    {
        return visitDetectionConfig;
    }

    public PredictionConfig getVisitPredictionConfig()
    {
        return visitPredictionConfig;
    }

    public PlacesDetectionConfig getVisitsModeManagerConfig()
    {
        return visitsModeManagerConfig;
    }

    public FingerprintGeneratorConfig getFingerprintGeneratorConfig()
    {
        return fingerprintGeneratorConfig;
    }

    public VisitsStorageConfig getVisitsStorageConfig()
    {
        return visitsStorageConfig;
    }

    public LocalizationRefreshConfig getLocalizationRefreshConfig()
    {
        return localizationRefreshConfig;
    }

    public EventsConfig getEventsConfig()
    {
        return eventsConfig;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        // Requires an exact class match, so subclass instances never equal a LocationSdkConfig.
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        LocationSdkConfig that = (LocationSdkConfig) o;

        // Each field check keeps a null branch, though the constructor never leaves a sub-config
        // null. Equality therefore rests on each sub-config's own equals.
        if(scanConfig != null ? !scanConfig.equals(that.scanConfig) : that.scanConfig != null)
        {
            return false;
        }
        if(serviceConfig != null ? !serviceConfig.equals(that.serviceConfig) :
                that.serviceConfig != null)
        {
            return false;
        }
        if(userApplicationsConfig != null ? !userApplicationsConfig.equals(that.userApplicationsConfig) : that.userApplicationsConfig != null)
        {
            return false;
        }
        if(visitsClientConfig != null ? !visitsClientConfig.equals(that.visitsClientConfig) : that.visitsClientConfig != null)
        {
            return false;
        }
        if(visitDetectionConfig != null ? !visitDetectionConfig.equals(that.visitDetectionConfig) : that.visitDetectionConfig != null)
        {
            return false;
        }
        if(visitPredictionConfig != null ? !visitPredictionConfig.equals(that.visitPredictionConfig) : that.visitPredictionConfig != null)
        {
            return false;
        }
        if(visitsModeManagerConfig != null ? !visitsModeManagerConfig.equals(that.visitsModeManagerConfig) : that.visitsModeManagerConfig != null)
        {
            return false;
        }
        if(visitsStorageConfig != null ? !visitsStorageConfig.equals(that.visitsStorageConfig) : that.visitsStorageConfig != null)
        {
            return false;
        }
        if(environmentDetectorConfig != null ? !environmentDetectorConfig.equals(that.environmentDetectorConfig) : that.environmentDetectorConfig != null)
        {
            return false;
        }
        if(fingerprintGeneratorConfig != null ? !fingerprintGeneratorConfig.equals(that.fingerprintGeneratorConfig) : that.fingerprintGeneratorConfig != null)
        {
            return false;
        }
        if(localizationRefreshConfig != null ? !localizationRefreshConfig.equals(that.localizationRefreshConfig) : that.localizationRefreshConfig != null)
        {
            return false;
        }
        // The last comparison returns its result directly, while all eleven earlier ones return
        // false on the first mismatch.
        return eventsConfig != null ? eventsConfig.equals(that.eventsConfig) : that.eventsConfig == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the twelve sub-config hashes in declaration order with multiplier 31, with a
        // null contributing 0, matching the fields that equals compares.
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0);
        result = 31 * result + (visitsClientConfig != null ? visitsClientConfig.hashCode() : 0);
        result = 31 * result + (visitDetectionConfig != null ? visitDetectionConfig.hashCode() : 0);
        result = 31 * result + (visitPredictionConfig != null ? visitPredictionConfig.hashCode() : 0);
        result = 31 * result + (visitsModeManagerConfig != null ? visitsModeManagerConfig.hashCode() : 0);
        result = 31 * result + (visitsStorageConfig != null ? visitsStorageConfig.hashCode() : 0);
        result = 31 * result + (environmentDetectorConfig != null ? environmentDetectorConfig.hashCode() : 0);
        result = 31 * result + (fingerprintGeneratorConfig != null ? fingerprintGeneratorConfig.hashCode() : 0);
        result = 31 * result + (localizationRefreshConfig != null ? localizationRefreshConfig.hashCode() : 0);
        result = 31 * result + (eventsConfig != null ? eventsConfig.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Prints each sub-config through its own toString. The key names follow the field names,
        // so serviceConfig labels the BatteryConfig.
        return "LocationSdkConfig{" + "scanConfig=" + scanConfig +
                ", serviceConfig=" + serviceConfig +
                ", userApplicationsConfig=" + userApplicationsConfig +
                ", visitsClientConfig=" + visitsClientConfig +
                ", visitDetectionConfig=" + visitDetectionConfig +
                ", visitPredictionConfig=" + visitPredictionConfig +
                ", visitsModeManagerConfig=" + visitsModeManagerConfig +
                ", visitsStorageConfig=" + visitsStorageConfig +
                ", environmentDetectorConfig=" + environmentDetectorConfig +
                ", fingerprintGeneratorConfig=" + fingerprintGeneratorConfig +
                ", localizationRefreshConfig=" + localizationRefreshConfig +
                ", eventsConfig=" + eventsConfig +
                '}';
    }

    /**
     * Mirrors the twelve fields, with null meaning use a default. Unlike the other config
     * builders, the defaults here are new objects created at build time, not shared constants.
     */
    public static class Builder
    {
        private ScanConfig scanConfig;
        private BatteryConfig serviceConfig;
        private UserApplicationsConfig userApplicationsConfig;
        private VisitsClientConfig visitsClientConfig;
        private DetectionConfig visitDetectionConfig;
        private PredictionConfig visitPredictionConfig;
        private PlacesDetectionConfig visitsModeManagerConfig;
        private VisitsStorageConfig visitsStorageConfig;
        private EnvironmentDetectorConfig environmentDetectorConfig;
        private FingerprintGeneratorConfig fingerprintGeneratorConfig;
        private LocalizationRefreshConfig localizationRefreshConfig;
        private EventsConfig eventsConfig;


        public Builder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        /**
         * Sets the BatteryConfig held under the serviceConfig name.
         */
        public Builder setServiceConfig(BatteryConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;

        }

        public Builder setUserApplicationsConfig(UserApplicationsConfig userApplicationsConfig)
        {
            this.userApplicationsConfig = userApplicationsConfig;
            return this;
        }

        public Builder setVisitsClientConfig(VisitsClientConfig visitsClientConfig)
        {
            this.visitsClientConfig = visitsClientConfig;
            return this;
        }

        public Builder setEnvironmentDetectorConfig(EnvironmentDetectorConfig environmentDetectorConfig)
        {
            this.environmentDetectorConfig = environmentDetectorConfig;
            return this;
        }

        public Builder setVisitDetectionConfig(DetectionConfig visitDetectionConfig)
        {
            this.visitDetectionConfig = visitDetectionConfig;
            return this;
        }

        public Builder setVisitPredictionConfig(PredictionConfig visitPredictionConfig)
        {
            this.visitPredictionConfig = visitPredictionConfig;
            return this;
        }

        public Builder setVisitsModeManagerConfig(PlacesDetectionConfig visitsModeManagerConfig)
        {
            this.visitsModeManagerConfig = visitsModeManagerConfig;
            return this;
        }

        public Builder setFingerprintGeneratorConfig(FingerprintGeneratorConfig fingerprintGeneratorConfig)
        {
            this.fingerprintGeneratorConfig = fingerprintGeneratorConfig;
            return this;
        }

        public Builder setVisitsStorageConfig(VisitsStorageConfig visitsStorageConfig)
        {
            this.visitsStorageConfig = visitsStorageConfig;
            return this;
        }

        public Builder setLocalizationRefreshConfig(LocalizationRefreshConfig localizationRefreshConfig)
        {
            this.localizationRefreshConfig = localizationRefreshConfig;
            return this;
        }

        public Builder setEventsConfig(EventsConfig eventsConfig)
        {
            this.eventsConfig = eventsConfig;
            return this;
        }

        /**
         * Each call creates a new config. With eventsConfig unset, each config gets its own new
         * EventsConfig, while a set eventsConfig is shared by every config built from this
         * builder.
         */
        public LocationSdkConfig build()
        {
            return new LocationSdkConfig(this);
        }
    }
}
