/*
 * Serves the SDK's location settings from a single LocationSdkConfig and swaps it out whenever a
 * SettingsEvent arrives. The constructor loads and normalizes the config from the settings source,
 * or builds a default one. initialize must then be called: it subscribes to settings events on the
 * bus and publishes the current events config. From then on, each event reloads the config,
 * publishes it as an SdkConfigEvent and republishes its events config. Every getter reads the
 * config field at call time, so it reflects the latest event.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.EventsConfig;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.common.private_.NamedEvent;
import com.nornera.android.common.private_.SettingsEvent;
import com.nornera.android.common.private_.SettingsSource;
import com.nornera.android.location.core.LocationConstants;

/**
 * Default {@link AppConfig} implementation.
 */
public class DefaultSettingsProvider implements AppConfig
{

	@VisibleForTesting
	EventBus                        eventBus;
	@VisibleForTesting
	ListenerRegistry<SettingsEvent> listeners;
	/**
	 * The current config; each settings event replaces it as a whole rather than editing it in
	 * place.
	 */
	@VisibleForTesting
	LocationSdkConfig                config;
	private ConfigNormalizer normalizer;

	/**
	 * The normalizer is used only when a settings source is given, but in that case it must be
	 * set, because loadConfig calls it. Without a source, the default config is built directly and
	 * never passes through the normalizer.
	 */
	protected DefaultSettingsProvider(Builder builder)
	{
		eventBus = builder.eventBus;
		normalizer = builder.normalizer;
		listeners = new ListenerRegistry<SettingsEvent>(LocationConstants.LOCATION, DefaultSettingsProvider.class
				.getSimpleName(), createListener());

		if(builder.settingsSource != null)
		{
			config = loadConfig(builder.settingsSource);
		}
		else
		{
			config = new LocationSdkConfig.Builder().build();
		}
	}

	@Override
	public void initialize()
	{
		// The registry wraps the listener from createListener. eventBus must be set on the builder
		// before this call.
		eventBus.subscribe(SettingsEvent.class, listeners);

		// Announces the starting events config under the name "location", the same event that each
		// settings change sends again.
		publishEvents(config.getEventsConfig());
	}

	// region section: get settings methods
	@Override
	public ScanConfig getScanConfig()
	{
		return config.getScanConfig();
	}

	@Override
	public BatteryConfig getServiceConfig()
	{
		return config.getServiceConfig();
	}

	@Override
	public UserApplicationsConfig getUserApplicationsConfig()
	{
		return config.getUserApplicationsConfig();
	}

	@Override
	public VisitsClientConfig getVisitsClientConfig()
	{
		return config.getVisitsClientConfig();
	}

	@Override
	public DetectionConfig getVisitDetectionConfig()
	{
		return config.getVisitDetectionConfig();
	}

	@Override
	public PredictionConfig getVisitPredictionConfig()
	{
		return config.getVisitPredictionConfig();
	}

	@Override
	public PlacesDetectionConfig getVisitsModeManagerConfig()
	{
		return config.getVisitsModeManagerConfig();
	}

	@Override
	public VisitsStorageConfig getVisitsStorageConfig()
	{
		return config.getVisitsStorageConfig();
	}

	@Override
	public FingerprintGeneratorConfig getFingerprintGeneratorConfig()
	{
		return config.getFingerprintGeneratorConfig();
	}

	@Override
	public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
	{
		return config.getEnvironmentDetectorConfig();
	}

	@Override
	public LocalizationRefreshConfig getLocalizationRefreshConfig()
	{
		return config.getLocalizationRefreshConfig();
	}
	// endregion

	private Listener<SettingsEvent> createListener()
	{
		return new Listener<SettingsEvent>()
		{
			@Override
			public void onEvent(SettingsEvent settingsEvent)
			{
				// The field is replaced before either event is published, so anything that reads
				// the getters after an event sees the new config.
				config = loadConfig(settingsEvent.getSettings());
				publishConfig(config);
				publishEvents(config.getEventsConfig());
			}
		};
	}

	private LocationSdkConfig loadConfig(SettingsSource settingsSource)
	{
		// Settings are read into a LocationConfig, built, and then normalized so that the
		// prediction and battery intervals meet ConfigNormalizer's minimums.
		LocationConfig config = new LocationConfig();
		config.loadFrom(settingsSource);

		return normalizer.normalize(config.build());
	}

	private void publishConfig(LocationSdkConfig config)
	{
		SdkConfigEvent event = new SdkConfigEvent(config);
		eventBus.publish(event);
	}

	private void publishEvents(EventsConfig payload)
	{
		NamedEvent event = new NamedEvent("location", payload);
		eventBus.publish(event);
	}

	/**
	 * Collects the three collaborators; any that are left unset stay null.
	 */
	static public class Builder
	{

		private SettingsSource settingsSource;
		private EventBus       eventBus;
		private ConfigNormalizer normalizer;

		public Builder setSettingsSource(SettingsSource settingsSource)
		{
			this.settingsSource = settingsSource;
			return this;
		}

		public Builder setEventBus(EventBus eventBus)
		{
			this.eventBus = eventBus;
			return this;
		}

		public Builder setNormalizer(ConfigNormalizer normalizer)
		{
			this.normalizer = normalizer;
			return this;
		}

		public DefaultSettingsProvider build()
		{
			return new DefaultSettingsProvider(this);
		}
	}
}
