/*
 * Holds localization timing settings in milliseconds plus a flag for foreground refresh, which
 * defaults to off. A config comes either from the no-arg constructor through resetToDefaults or
 * from Builder.build, where any field left null falls back to the matching DEFAULT_ constant or to
 * false. Getters are the only read path and the outer class has no setters, so the protected
 * resetToDefaults is the only way to change a built config.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

public class LocalizationRefreshConfig
{
	/**
	 * Defaults in milliseconds are 60000 for the custom event refresh, 30000 for the timeout,
	 * 60000 for the minimum refresh and 1800000 for the foreground refresh.
	 */
	public static final long DEFAULT_CUSTOM_EVENT_LOCATION_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	public static final long DEFAULT_LOCALIZATION_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
	public static final long DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	public static final long DEFAULT_FOREGROUND_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(30);

	private long customEventLocationRefreshInterval;
	private long minLocalizationRefreshInterval;
	private long localizationTimeout;
	private long foregroundRefreshInterval;
	private boolean foregroundRefreshEnabled;

	/**
	 * Reached only through Builder.build, and each boxed builder value is checked for null before
	 * unboxing. For example, a builder with only setForegroundRefreshEnabled(true) yields
	 * intervals of 60000 and 60000, a timeout of 30000 and a foreground interval of 1800000, with
	 * the flag on.
	 */
	private LocalizationRefreshConfig(Builder builder)
	{
		customEventLocationRefreshInterval = builder.customEventLocationRefreshInterval != null ?
				builder.customEventLocationRefreshInterval :
				DEFAULT_CUSTOM_EVENT_LOCATION_REFRESH_INTERVAL;
		minLocalizationRefreshInterval = builder.minLocalizationRefreshInterval != null ?
				builder.minLocalizationRefreshInterval :
				DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL;
		localizationTimeout =
				builder.localizationTimeout != null ? builder.localizationTimeout : DEFAULT_LOCALIZATION_TIMEOUT;
		// The interval below is stored regardless of the flag, so a config with refresh off still
		// carries an interval value.
		foregroundRefreshEnabled = builder.foregroundRefreshEnabled != null ? builder.foregroundRefreshEnabled : false;
		foregroundRefreshInterval = builder.foregroundRefreshInterval != null ?
				builder.foregroundRefreshInterval :
				DEFAULT_FOREGROUND_REFRESH_INTERVAL;
	}

	public LocalizationRefreshConfig()
	{
		resetToDefaults();
	}

	public long getCustomEventLocationRefreshInterval()
	{
		return customEventLocationRefreshInterval;
	}

	public long getMinLocalizationRefreshInterval()
	{
		return minLocalizationRefreshInterval;
	}

	public long getLocalizationTimeout()
	{
		return localizationTimeout;
	}

	public long getForegroundRefreshInterval()
	{
		return foregroundRefreshInterval;
	}

	public boolean isForegroundRefreshEnabled()
	{
		return foregroundRefreshEnabled;
	}

	/**
	 * Must set the same values as the private constructor's fallbacks so that new
	 * LocalizationRefreshConfig() equals new Builder().build().
	 */
	protected void resetToDefaults()
	{
		this.customEventLocationRefreshInterval = DEFAULT_CUSTOM_EVENT_LOCATION_REFRESH_INTERVAL;
		this.minLocalizationRefreshInterval = DEFAULT_MIN_LOCALIZATION_REFRESH_INTERVAL;
		this.localizationTimeout = DEFAULT_LOCALIZATION_TIMEOUT;
		this.foregroundRefreshEnabled = false;
		this.foregroundRefreshInterval = DEFAULT_FOREGROUND_REFRESH_INTERVAL;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Requires an exact class match, so a subclass instance never equals a base instance even
		// when all fields are equal.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		LocalizationRefreshConfig that = (LocalizationRefreshConfig) o;

		if(customEventLocationRefreshInterval != that.customEventLocationRefreshInterval)
		{
			return false;
		}
		if(minLocalizationRefreshInterval != that.minLocalizationRefreshInterval)
		{
			return false;
		}
		if(localizationTimeout != that.localizationTimeout)
		{
			return false;
		}
		if(foregroundRefreshInterval != that.foregroundRefreshInterval)
		{
			return false;
		}
		return foregroundRefreshEnabled == that.foregroundRefreshEnabled;

	}

	@Override
	public int hashCode()
	{
		// Each long is folded by XORing its high and low 32 bits. 60000 fits in 32 bits, so its
		// fold is 60000 itself. The flag adds 1 or 0 last.
		int result = (int) (customEventLocationRefreshInterval ^ (customEventLocationRefreshInterval >>> 32));
		result = 31 * result + (int) (minLocalizationRefreshInterval ^ (minLocalizationRefreshInterval >>> 32));
		result = 31 * result + (int) (localizationTimeout ^ (localizationTimeout >>> 32));
		result = 31 * result + (int) (foregroundRefreshInterval ^ (foregroundRefreshInterval >>> 32));
		result = 31 * result + (foregroundRefreshEnabled ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "LocalizationRefreshConfig{" + "customEventLocationRefreshInterval=" + customEventLocationRefreshInterval +
				", minLocalizationRefreshInterval=" + minLocalizationRefreshInterval +
				", localizationTimeout=" + localizationTimeout +
				", foregroundRefreshInterval=" + foregroundRefreshInterval +
				", foregroundRefreshEnabled=" + foregroundRefreshEnabled +
				'}';
	}

	/**
	 * Boxed fields let null mean not set, and a later setter call with null undoes an earlier
	 * value. Each build call makes a fresh config from the current state.
	 */
	public static class Builder
	{
		private Long customEventLocationRefreshInterval;
		private Long minLocalizationRefreshInterval;
		private Long localizationTimeout;
		private Long foregroundRefreshInterval;
		private Boolean foregroundRefreshEnabled;

		public Builder setCustomEventLocationRefreshInterval(Long customEventLocationRefreshInterval)
		{
			this.customEventLocationRefreshInterval = customEventLocationRefreshInterval;
			return this;
		}

		public Builder setMinLocalizationRefreshInterval(Long minLocalizationRefreshInterval)
		{
			this.minLocalizationRefreshInterval = minLocalizationRefreshInterval;
			return this;
		}

		public Builder setLocalizationTimeout(Long localizationTimeout)
		{
			this.localizationTimeout = localizationTimeout;
			return this;
		}

		public Builder setForegroundRefreshEnabled(Boolean foregroundRefreshEnabled)
		{
			this.foregroundRefreshEnabled = foregroundRefreshEnabled;
			return this;
		}

		public Builder setForegroundRefreshInterval(Long foregroundRefreshInterval)
		{
			this.foregroundRefreshInterval = foregroundRefreshInterval;
			return this;
		}

		public LocalizationRefreshConfig build()
		{
			return new LocalizationRefreshConfig(this);
		}
	}

}
