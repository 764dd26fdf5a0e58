/*
 * Value object for one activity transition, compared and hashed on previous type, current type and
 * timestamp together, and assembled through its nested Builder.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * Immutable transition between two activity types at a timestamp; instances are made only through
 * Builder.
 */
public class ActivityTransitionEvent implements Event
{

	/**
	 * Assigned only in the private constructor and with no setters, so an instance keeps its
	 * values after build.
	 */
	private int previousType;
	private int currentType;
	private long timestamp;

	private ActivityTransitionEvent(Builder builder)
	{
		previousType = builder.previousType;
		currentType = builder.currentType;
		timestamp = builder.timestamp;
	}

	/**
	 * Only the current type has a getter; the previous type and the timestamp show only through
	 * equals, hashCode and toString.
	 */
	public int getCurrentType()
	{
		return currentType;
	}

	/**
	 * Each with-method returns the same builder so calls chain, and one builder can build several
	 * events, each copying the values it holds at that moment.
	 */
	public static class Builder
	{
		/**
		 * Both types default to 4 when not set, and the timestamp defaults to 0.
		 */
		private int previousType = 4;
		private int currentType = 4;
		private long timestamp;

		public Builder withPreviousType(int previousType)
		{
			this.previousType = previousType;
			return this;
		}

		public Builder withCurrentType(int currentType)
		{
			this.currentType = currentType;
			return this;
		}

		public Builder withTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}

		public ActivityTransitionEvent build()
		{
			return new ActivityTransitionEvent(this);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Comparing getClass rather than using instanceof keeps equality symmetric: a subclass
		// instance never equals a plain one.
		if (o == null || getClass() != o.getClass())
			return false;

		ActivityTransitionEvent that = (ActivityTransitionEvent) o;

		if (previousType != that.previousType)
			return false;
		if (currentType != that.currentType)
			return false;
		// Equal only when both types and the timestamp match.
		return timestamp == that.timestamp;
	}

	@Override
	public int hashCode()
	{
		// The result is multiplied by 31 before each field is added: previous 1, current 2 and
		// timestamp 0 give 31 * 1 + 2 = 33, then 31 * 33 + 0 = 1023.
		int result = previousType;
		result = 31 * result + currentType;
		// Folds the 64-bit timestamp into an int by XOR of its halves; for timestamp 2^32 + 1,
		// (2^32 + 1) ^ 1 = 2^32, which casts to 0.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		// Shows all three fields, including the two that have no getter.
		return "ActivityTransitionEvent{" +
			   "previousType=" + previousType +
			   ", currentType=" + currentType +
			   ", timestamp=" + timestamp +
			   '}';
	}
}
