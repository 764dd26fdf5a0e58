/*
 * Holds two millisecond durations for fingerprint generation, a maximum age for a recent scan and
 * a fingerprint interval, each defaulting to three minutes. Values come either from the no-arg
 * constructor via resetToDefaults or from Builder, where a null field keeps the default. equals
 * and hashCode cover both fields.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

public class FingerprintGeneratorConfig
{
	/**
	 * Math.round returns a long here, -89, which the cast narrows to int.
	 */
	public static final int ROUNDED_DEFAULT_VALUE = (int) Math.round(-89.39946);
	/**
	 * Three minutes is 180000 ms, and the next constant has the same value.
	 */
	public static final long DEFAULT_MAX_AGE_RECENT_SCAN = TimeUnit.MINUTES.toMillis(3);
	public static final long DEFAULT_FINGERPRINT_INTERVAL = TimeUnit.MINUTES.toMillis(3);

	private long maxAgeRecentScan;
	private long fingerprintInterval;

	public FingerprintGeneratorConfig()
	{
		resetToDefaults();
	}

	/**
	 * Public, unlike the builder constructors of the other config classes, so it can be called
	 * with any Builder. Null builder fields fall back to the constants.
	 */
	public FingerprintGeneratorConfig(Builder builder)
	{
		maxAgeRecentScan = builder.maxAgeRecentScan != null ? builder.maxAgeRecentScan : DEFAULT_MAX_AGE_RECENT_SCAN;
		fingerprintInterval = builder.fingerprintInterval != null ? builder.fingerprintInterval : DEFAULT_FINGERPRINT_INTERVAL;
	}

	public long getMaxAgeRecentScan()
	{
		return maxAgeRecentScan;
	}

	/**
	 * Public here, so any caller can return a live config to its defaults.
	 */
	public void resetToDefaults()
	{
		maxAgeRecentScan = DEFAULT_MAX_AGE_RECENT_SCAN;
		fingerprintInterval = DEFAULT_FINGERPRINT_INTERVAL;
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

		FingerprintGeneratorConfig that = (FingerprintGeneratorConfig) o;

		if(maxAgeRecentScan != that.maxAgeRecentScan)
		{
			return false;
		}
		return fingerprintInterval == that.fingerprintInterval;

	}

	@Override
	public int hashCode()
	{
		int result = (int) (maxAgeRecentScan ^ (maxAgeRecentScan >>> 32));
		result = 31 * result + (int) (fingerprintInterval ^ (fingerprintInterval >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "FingerprintGeneratorConfig{" + "maxAgeRecentScan=" + maxAgeRecentScan +
				", fingerprintInterval=" + fingerprintInterval +
				'}';
	}

	public static class Builder
	{
		private Long maxAgeRecentScan;
		private Long fingerprintInterval;

		public Builder setMaxAgeRecentScan(Long maxAgeRecentScan)
		{
			this.maxAgeRecentScan = maxAgeRecentScan;
			return this;
		}

		public Builder setFingerprintInterval(Long fingerprintInterval)
		{
			this.fingerprintInterval = fingerprintInterval;
			return this;
		}

		public FingerprintGeneratorConfig build()
		{
			return new FingerprintGeneratorConfig(this);
		}
	}
}
