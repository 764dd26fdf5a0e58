/*
 * Holds the tuning values of an environment detector: four integer count thresholds and minimums,
 * two double average thresholds, and two ValueRange bounds, one outdoor and one indoor. A config
 * comes either from the public no-arg constructor, which calls resetToDefaults, or from
 * Builder.build, where every field left null in the builder takes the same default. The outer
 * class exposes getters only, so after construction the values change only through
 * resetToDefaults. The default literals appear in both the private constructor and
 * resetToDefaults, so both places must change together for the two creation paths to agree.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ValueRange;

public class EnvironmentDetectorConfig
{
	/**
	 * These ValueRange instances are shared by every config that falls back to defaults.
	 */
	private static final ValueRange DEFAULT_INDOOR_RANGE = ValueRange.of(-110, -90);
	/**
	 * As written, the two default ranges do not overlap: indoor spans -110 to -90 and outdoor
	 * spans -70 to -50.
	 */
	private static final ValueRange DEFAULT_OUTDOOR_RANGE = ValueRange.of(-70, -50);

	/**
	 * Defaults for the four int fields are 15, 8, 1 and 3 in declaration order, set by both the
	 * private constructor and resetToDefaults.
	 */
	private int firstAccessPointsNumberThreshold;
	private int secondAccessPointsNumberThreshold;
	private int minimumFirstOrderAccessPoints;
	private int minimumSecondOrderAccessPoints;
	/**
	 * Defaults are -80 and -85. equals compares these with Double.compare, so NaN matches NaN
	 * while 0.0 and -0.0 differ.
	 */
	private double firstAccessPointsAverageThreshold;
	private double secondAccessPointsAverageThreshold;

	private ValueRange outdoorRange;
	private ValueRange indoorRange;

	/**
	 * Reached only through Builder.build. Each null builder field is replaced by its default
	 * before unboxing, so no null is ever unboxed. For example, a builder with only
	 * setFirstAccessPointsNumberThreshold(20) yields 20, 8, 1, 3, -80, -85 and the shared default
	 * ranges.
	 */
	private EnvironmentDetectorConfig(Builder builder)
	{
		this.firstAccessPointsNumberThreshold =
				builder.firstAccessPointsNumberThreshold != null ? builder.firstAccessPointsNumberThreshold : 15;
		this.secondAccessPointsNumberThreshold = builder.secondAccessPointsNumberThreshold != null ? builder.secondAccessPointsNumberThreshold : 8;
		this.minimumFirstOrderAccessPoints = builder.minimumFirstOrderAccessPoints != null ? builder.minimumFirstOrderAccessPoints : 1;
		this.minimumSecondOrderAccessPoints = builder.minimumSecondOrderAccessPoints != null ? builder.minimumSecondOrderAccessPoints : 3;
		this.firstAccessPointsAverageThreshold = builder.firstAccessPointsAverageThreshold != null ? builder.firstAccessPointsAverageThreshold : -80d;
		this.secondAccessPointsAverageThreshold = builder.secondAccessPointsAverageThreshold != null ? builder.secondAccessPointsAverageThreshold : -85d;
		this.outdoorRange = builder.outdoorRange != null ? builder.outdoorRange : DEFAULT_OUTDOOR_RANGE;
		this.indoorRange = builder.indoorRange != null ? builder.indoorRange : DEFAULT_INDOOR_RANGE;
	}

	/**
	 * Produces the same values as new Builder().build(). equals reports the two as equal because
	 * the default ranges are the same instances.
	 */
	public EnvironmentDetectorConfig()
	{
		resetToDefaults();
	}

	public int getFirstAccessPointsNumberThreshold()
	{
		return firstAccessPointsNumberThreshold;
	}

	public int getSecondAccessPointsNumberThreshold()
	{
		return secondAccessPointsNumberThreshold;
	}

	public int getMinimumFirstOrderAccessPoints()
	{
		return minimumFirstOrderAccessPoints;
	}

	public int getMinimumSecondOrderAccessPoints()
	{
		return minimumSecondOrderAccessPoints;
	}

	public double getFirstAccessPointsAverageThreshold()
	{
		return firstAccessPointsAverageThreshold;
	}

	public double getSecondAccessPointsAverageThreshold()
	{
		return secondAccessPointsAverageThreshold;
	}

	public ValueRange getOutdoorRange()
	{
		return outdoorRange;
	}

	public ValueRange getIndoorRange()
	{
		return indoorRange;
	}

	/**
	 * Overwrites all eight fields with defaults. Because the no-arg constructor calls it, an
	 * override in a subclass runs before that subclass's own field initializers.
	 */
	protected void resetToDefaults()
	{
		this.firstAccessPointsNumberThreshold = 15;
		this.secondAccessPointsNumberThreshold = 8;
		this.firstAccessPointsAverageThreshold = -80d;
		this.secondAccessPointsAverageThreshold = -85d;
		this.minimumFirstOrderAccessPoints = 1;
		this.minimumSecondOrderAccessPoints = 3;
		this.outdoorRange = DEFAULT_OUTDOOR_RANGE;
		this.indoorRange = DEFAULT_INDOOR_RANGE;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// EnvironmentDetectorConfig.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		EnvironmentDetectorConfig that = (EnvironmentDetectorConfig) o;

		if(firstAccessPointsNumberThreshold != that.firstAccessPointsNumberThreshold)
		{
			return false;
		}
		if(secondAccessPointsNumberThreshold != that.secondAccessPointsNumberThreshold)
		{
			return false;
		}
		if(minimumFirstOrderAccessPoints != that.minimumFirstOrderAccessPoints)
		{
			return false;
		}
		if(minimumSecondOrderAccessPoints != that.minimumSecondOrderAccessPoints)
		{
			return false;
		}
		if(Double.compare(that.firstAccessPointsAverageThreshold, firstAccessPointsAverageThreshold) != 0)
		{
			return false;
		}
		if(Double.compare(that.secondAccessPointsAverageThreshold, secondAccessPointsAverageThreshold) != 0)
		{
			return false;
		}
		// This check tolerates null, though the constructors shown never leave either range null.
		if(outdoorRange != null ? !outdoorRange.equals(that.outdoorRange) : that.outdoorRange != null)
		{
			return false;
		}
		return indoorRange != null ? indoorRange.equals(that.indoorRange) : that.indoorRange == null;

	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = firstAccessPointsNumberThreshold;
		result = 31 * result + secondAccessPointsNumberThreshold;
		result = 31 * result + minimumFirstOrderAccessPoints;
		result = 31 * result + minimumSecondOrderAccessPoints;
		// Doubles are folded through their raw long bits, with the high and low halves XORed,
		// which matches the bit-level sameness that Double.compare uses in equals.
		temp = Double.doubleToLongBits(firstAccessPointsAverageThreshold);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(secondAccessPointsAverageThreshold);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (outdoorRange != null ? outdoorRange.hashCode() : 0);
		result = 31 * result + (indoorRange != null ? indoorRange.hashCode() : 0);
		return result;
	}

	@NonNull
	@Override
	public String toString()
	{
		return "EnvironmentDetectorConfig{" + "firstAccessPointsNumberThreshold=" + firstAccessPointsNumberThreshold +
				", secondAccessPointsNumberThreshold=" + secondAccessPointsNumberThreshold +
				", minimumFirstOrderAccessPoints=" + minimumFirstOrderAccessPoints +
				", minimumSecondOrderAccessPoints=" + minimumSecondOrderAccessPoints +
				", firstAccessPointsAverageThreshold=" + firstAccessPointsAverageThreshold +
				", secondAccessPointsAverageThreshold=" + secondAccessPointsAverageThreshold +
				", outdoorRange=" + outdoorRange +
				", indoorRange=" + indoorRange +
				'}';
	}

	/**
	 * Fields are boxed so that null means not set, and passing null to a setter after a real value
	 * restores the default at build time. Setters return this for chaining. Each build call
	 * creates a new config from the current values, so one builder can produce several configs.
	 */
	public static class Builder
	{
		private Integer firstAccessPointsNumberThreshold;
		private Integer secondAccessPointsNumberThreshold;
		private Integer minimumFirstOrderAccessPoints;
		private Integer minimumSecondOrderAccessPoints;
		private Double firstAccessPointsAverageThreshold;
		private Double secondAccessPointsAverageThreshold;
		private ValueRange outdoorRange;
		private ValueRange indoorRange;

		public Builder setFirstAccessPointsNumberThreshold(Integer firstAccessPointsNumberThreshold)
		{
			this.firstAccessPointsNumberThreshold = firstAccessPointsNumberThreshold;
			return this;
		}

		public Builder setSecondAccessPointsNumberThreshold(Integer secondAccessPointsNumberThreshold)
		{
			this.secondAccessPointsNumberThreshold = secondAccessPointsNumberThreshold;
			return this;
		}

		public Builder setMinimumFirstOrderAccessPoints(Integer minimumFirstOrderAccessPoints)
		{
			this.minimumFirstOrderAccessPoints = minimumFirstOrderAccessPoints;
			return this;
		}

		public Builder setMinimumSecondOrderAccessPoints(Integer minimumSecondOrderAccessPoints)
		{
			this.minimumSecondOrderAccessPoints = minimumSecondOrderAccessPoints;
			return this;
		}

		public Builder setFirstAccessPointsAverageThreshold(Double firstAccessPointsAverageThreshold)
		{
			this.firstAccessPointsAverageThreshold = firstAccessPointsAverageThreshold;
			return this;
		}

		public Builder setSecondAccessPointsAverageThreshold(Double secondAccessPointsAverageThreshold)
		{
			this.secondAccessPointsAverageThreshold = secondAccessPointsAverageThreshold;
			return this;
		}

		public Builder setOutdoorRange(ValueRange outdoorRange)
		{
			this.outdoorRange = outdoorRange;
			return this;
		}

		public Builder setIndoorRange(ValueRange indoorRange)
		{
			this.indoorRange = indoorRange;
			return this;
		}

		public EnvironmentDetectorConfig build()
		{
			return new EnvironmentDetectorConfig(this);
		}
	}
}
