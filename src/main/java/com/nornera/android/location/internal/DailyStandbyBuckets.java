package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

import java.util.SortedMap;

/**
 * One 24-hour slice of standby history. initialBucket is the bucket in effect at the slice start,
 * or null if it was never known. eventDate is the slice start as yyyy-MM-dd. transitions maps each
 * hour of day, 0 to 23, to the last bucket set in that hour, and is empty when nothing changed.
 */
public class DailyStandbyBuckets
    implements Event
{
  private Integer initialBucket;
  private String eventDate;
  private SortedMap<Integer, Integer> transitions;

  private DailyStandbyBuckets( Builder builder )
  {
    initialBucket = builder.initialBucket;
    eventDate = builder.eventDate;
    // Keeps the caller's map reference, so later changes to that map show through getTransitions,
    // equals and hashCode.
    transitions = builder.transitions;
  }

  public Integer getInitialBucket()
  {
    return initialBucket;
  }

  public String getEventDate()
  {
    return eventDate;
  }

  public SortedMap<Integer, Integer> getTransitions()
  {
    return transitions;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    DailyStandbyBuckets that = (DailyStandbyBuckets) o;

    if( initialBucket != null ? !initialBucket.equals( that.initialBucket ) : that.initialBucket != null )
    {
      return false;
    }
    if( eventDate != null ? !eventDate.equals( that.eventDate ) : that.eventDate != null )
    {
      return false;
    }
    // All three fields take part, and null fields compare equal to null.
    return transitions != null ? transitions.equals( that.transitions ) : that.transitions == null;

  }

  @Override
  public int hashCode()
  {
    // Combines the fields with factor 31, with null counting as 0, to stay consistent with equals.
    int result = initialBucket != null ? initialBucket.hashCode() : 0;
    result = 31 * result + ( eventDate != null ? eventDate.hashCode() : 0 );
    result = 31 * result + ( transitions != null ? transitions.hashCode() : 0 );
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "StandbyBucketStreamEvent{" +
        "initialStandbyBucket=" + initialBucket +
        ", eventDate='" + eventDate + '\'' +
        ", transitionsMap=" + transitions +
        '}';
  }

  public static class Builder
  {
    private Integer initialBucket;
    private String eventDate;
    private SortedMap<Integer, Integer> transitions;

    public Builder()
    {
    }

    /**
     * Set the initial standby bucket of the day.
     *
     * @param initialBucket The initial standby bucket of the day being processed.
     * @return The builder instance configured with the initial standby bucket.
     */
    public Builder initialBucket( Integer initialBucket )
    {
      this.initialBucket = initialBucket;
      return this;
    }

    /**
     * Set date of the day being processed.
     *
     * @param eventDate The date processed.
     * @return The builder configured with the date.
     */
    public Builder eventDate( String eventDate )
    {
      this.eventDate = eventDate;
      return this;
    }

    /**
     * Set standby bucket transitions of the day being processed.
     *
     * @param transitions The standby bucket transitions of the day.
     * @return The builder configured with the standby bucket transitions.
     */
    public Builder transitions( SortedMap<Integer, Integer> transitions )
    {
      this.transitions = transitions;
      return this;
    }

    /**
     * Build a new instance of {@link DailyStandbyBuckets} with the attributes provided.<br>
     * In order for the built instance to work properly all the attributes are required.
     *
     * @return The built instance of {@link DailyStandbyBuckets}
     */
    public DailyStandbyBuckets build()
    {
      return new DailyStandbyBuckets( this );
    }
  }
}
