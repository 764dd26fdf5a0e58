/*
 * Holds the battery section as an immutable value: three fields set once from a Builder, which
 * starts from the defaults or copies an existing config. To change a value, call Builder(config),
 * then a setter, then build. equals and hashCode cover all three fields, so two configs built from
 * the same values are equal.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

/**
 * How the location service spares the battery. Intervals are in milliseconds.
 */
public class BatteryConfig
{
	/**
	 * 5 minutes, which is 300000 ms.
	 */
	public static final long DEFAULT_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);
	/**
	 * 1 minute, which is 60000 ms.
	 */
	public static final long DEFAULT_MIN_INTERVAL = TimeUnit.MINUTES.toMillis(1);

	private long refreshInterval;
	private long minInterval;
	private boolean batterySavingEnabled;

	public BatteryConfig()
	{
		this(new Builder());
	}

	private BatteryConfig(Builder builder)
	{
		refreshInterval = builder.refreshInterval;
		minInterval = builder.minInterval;
		batterySavingEnabled = builder.batterySavingEnabled;
	}

	/**
	 * How long a location session runs before it is finished.
	 */
	public long getRefreshInterval()
	{
		return refreshInterval;
	}

	/**
	 * Defaults to DEFAULT_MIN_INTERVAL; it is the only value the Builder can set.
	 */
	public long getMinInterval()
	{
		return minInterval;
	}

	/**
	 * On Android 8.0 or later, sessions then run as jobs rather than as a started service.
	 */
	public boolean isBatterySavingEnabled()
	{
		return batterySavingEnabled;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		BatteryConfig that = (BatteryConfig) o;

		return refreshInterval == that.refreshInterval && minInterval == that.minInterval
				&& batterySavingEnabled == that.batterySavingEnabled;
	}

	@Override
	public int hashCode()
	{
		// Each long is folded into an int by XOR of its high and low halves. A default config
		// hashes to 31 * (31 * 300000 + 60000) + 1 = 290160001, since both intervals fit in 32
		// bits.
		int result = (int) (refreshInterval ^ (refreshInterval >>> 32));
		result = 31 * result + (int) (minInterval ^ (minInterval >>> 32));
		result = 31 * result + (batterySavingEnabled ? 1 : 0);
		return result;
	}

	/**
	 * Starts from the defaults, or from a copy of the given config.
	 */
	public static class Builder
	{
		long refreshInterval = DEFAULT_REFRESH_INTERVAL;
		long minInterval = DEFAULT_MIN_INTERVAL;
		/**
		 * Battery saving stays on unless a copied config had it off.
		 */
		boolean batterySavingEnabled = true;

		public Builder()
		{
		}

		public Builder(BatteryConfig config)
		{
			refreshInterval = config.refreshInterval;
			minInterval = config.minInterval;
			batterySavingEnabled = config.batterySavingEnabled;
		}

		public Builder setMinInterval(long minInterval)
		{
			this.minInterval = minInterval;
			return this;
		}

		public BatteryConfig build()
		{
			return new BatteryConfig(this);
		}
	}
}
