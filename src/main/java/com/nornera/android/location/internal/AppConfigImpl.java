/*
 * Keeps the location settings in force by seeding the provider with the settings text kept in
 * preferences and then refreshing it from the server. The constructor loads before the instance
 * exists, so load is static and reads the builder's storage and parser. initialize runs the
 * superclass setup, then one request. A good response is parsed, stored and published as a
 * SettingsEvent on the event bus. A failed one is published as a RequestOverviewEvent, and nothing
 * else changes.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.RequestOverviewEvent;
import com.nornera.android.common.private_.SettingsEvent;
import com.nornera.android.common.private_.SettingsSource;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.ApiRequest;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.ResultCallback;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * The session manager. It starts from the settings stored at the last update, or from the defaults
 * when none are stored. initialize then asks the server for the current settings: the answer is
 * stored and published as a SettingsEvent, which the provider turns into the normalized location
 * config. When the server can't be reached, the settings in force stay.
 */
public class AppConfigImpl extends DefaultSettingsProvider
{
	/**
	 * Preferences key for the raw settings JSON text; parseResponse writes it and load reads it.
	 */
	private static final String SETTINGS = "settings";

	private final PreferencesHelper.Storage storage;
	private final AppConfigParser parser;

	private AppConfigImpl(Builder builder)
	{
		// load runs before storage and parser are assigned, which is why it reads them from the
		// builder.
		super(new DefaultSettingsProvider.Builder()
				.setSettingsSource(load(builder.storage, builder.parser))
				.setEventBus(builder.eventStream)
				.setNormalizer(new ConfigNormalizer()));
		storage = builder.storage;
		parser = builder.parser;
	}

	@Override
	public void initialize()
	{
		// The superclass starts taking updates first, so the provider is listening before the
		// request can publish its answer.
		super.initialize();
		requestSettings();
	}

	/**
	 * Stored settings that can't be read count as none.
	 */
	private static SettingsSource load(PreferencesHelper.Storage storage, AppConfigParser parser)
	{
		String settings = storage.get(SETTINGS, (String) null);
		try
		{
			// Example: with nothing stored, null is returned without parsing; stored text that is
			// not a JSON object throws JSONException, and null is returned from the catch.
			return settings != null ? parser.parse(settings) : null;
		}
		catch(JSONException e)
		{
			return null;
		}
	}

	private void requestSettings()
	{
		ApiRequest<SettingsSource> apiCall = new ApiRequest<SettingsSource>()
		{
			@Override
			public HttpRequest buildRequest() throws Throwable
			{
				return new HttpRequest(AppContextHolder.getContext(), ServerUrls.getSettingsUrl());
			}

			@Override
			public SettingsSource parseResponse(byte[] response) throws Throwable
			{
				// Only settings that parse are stored.
				String settings = new String(response, StandardCharsets.UTF_8);
				SettingsSource source = parser.parse(settings);
				// The raw response text is stored, so load later parses it the same way the
				// response was parsed here.
				storage.put(SETTINGS, settings).commit();
				return source;
			}

			@Override
			public void onError(RequestOverview errorData)
			{
				eventBus.publish(new RequestOverviewEvent(errorData));
			}
		};

		// The request runs on the shared executor taken from Environment.
		apiCall.setExecutor(Environment.getExecutor());
		RequestExecutor.execute(apiCall, new ResultCallback<SettingsSource>()
		{
			@Override
			public void onResult(SettingsSource settings)
			{
				// The provider picks up this event through the bus, not through a direct call.
				eventBus.publish(new SettingsEvent(settings));
			}

			@Override
			public void onError(Throwable error)
			{
				// The settings in force stay; onError above has reported the request.
			}
		});
	}

	/**
	 * All three setters are needed before build: the constructor calls storage.get and uses the
	 * parser right away, so a missing storage fails with a NullPointerException.
	 */
	public static class Builder
	{
		private PreferencesHelper.Storage storage;
		private EventBus eventStream;
		private AppConfigParser parser;

		public Builder setStorage(PreferencesHelper.Storage storage)
		{
			this.storage = storage;
			return this;
		}

		public Builder setEventStream(EventBus eventStream)
		{
			this.eventStream = eventStream;
			return this;
		}

		public Builder setParser(AppConfigParser parser)
		{
			this.parser = parser;
			return this;
		}

		public AppConfigImpl build()
		{
			return new AppConfigImpl(this);
		}
	}
}
