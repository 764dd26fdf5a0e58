/*
 * Immutable value holding a visit's coordinates and an optional mocked-location flag, created only
 * through its Builder. Equality and hashing compare all three fields, so equal instances hash
 * alike and can serve as map keys or be deduplicated.
 */
package com.nornera.android.location.internal;

public class VisitLocationParams
{

	private double  latitude;
	private double  longitude;
	/**
	 * Null means the flag was never given; equals and hashCode keep it distinct from false.
	 */
	private Boolean mockedLocation;

	private VisitLocationParams(Builder builder)
	{
		latitude = builder.latitude;
		longitude = builder.longitude;
		mockedLocation = builder.mockedLocation;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public Boolean getMockedLocation()
	{
		return mockedLocation;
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

		VisitLocationParams params = (VisitLocationParams) o;

		// Unlike ==, Double.compare treats NaN as equal to itself and 0.0 as different from -0.0,
		// which matches the bit-pattern hashing below.
		if(Double.compare(params.latitude, latitude) != 0)
		{
			return false;
		}
		if(Double.compare(params.longitude, longitude) != 0)
		{
			return false;
		}
		return mockedLocation != null ? mockedLocation.equals(params.mockedLocation) : params.mockedLocation == null;

	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64 bits of each double into 32 by XOR of the high and low halves, the same as
		// Double.hashCode.
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (mockedLocation != null ? mockedLocation.hashCode() : 0);
		return result;
	}

	public static class Builder
	{
		/**
		 * Unset coordinates default to 0.0 and the flag to null.
		 */
		private double  latitude;
		private double  longitude;
		private Boolean mockedLocation;

		public Builder setLatitude(double latitude)
		{
			this.latitude = latitude;
			return this;
		}

		public Builder setLongitude(double longitude)
		{
			this.longitude = longitude;
			return this;
		}

		public Builder setMockedLocation(Boolean mockedLocation)
		{
			this.mockedLocation = mockedLocation;
			return this;
		}

		public VisitLocationParams build()
		{
			return new VisitLocationParams(this);
		}
	}
}
