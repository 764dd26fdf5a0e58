/*
 * Immutable value of one usage event. bucket is boxed so it can be null for events that are not
 * bucket changes, which is how queryEvents builds them.
 */
package com.nornera.android.common.private_;

/**
 * One usage event of the app as Android recorded it: its type, its time and, for a change of
 * standby bucket, the new bucket.
 */
public class StandbyBucketEvent
{
  private final String eventType;
  private final long timestamp;
  private final Integer bucket;

  public StandbyBucketEvent(String eventType, long timestamp, Integer bucket)
  {
    this.eventType = eventType;
    this.timestamp = timestamp;
    this.bucket = bucket;
  }

  public String getEventType()
  {
    return eventType;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public Integer getBucket()
  {
    return bucket;
  }
}
