/*
 * Event carrying one standby bucket, which may be null. StandbyBucketTask publishes it to the
 * requesting listener alone. Replies with the same bucket value are equal and hash alike, and a
 * null bucket hashes to 0.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

/**
 * Reply to a StandbyBucketRequest. The bucket may be null. Equality and hash use the bucket value
 * only.
 */
public class StandbyBucketReplyEvent
    implements Event
{
  private Integer standbyBucket;

  public StandbyBucketReplyEvent( Integer standbyBucket )
  {
    this.standbyBucket = standbyBucket;
  }

  public Integer getStandbyBucket()
  {
    return standbyBucket;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    StandbyBucketReplyEvent that = (StandbyBucketReplyEvent) o;

    // Null-aware compare: a null bucket equals only another null bucket.
    return standbyBucket != null
        ? standbyBucket.equals( that.standbyBucket )
        : that.standbyBucket == null;
  }

  @Override
  public int hashCode()
  {
    return standbyBucket != null ? standbyBucket.hashCode() : 0;
  }

  @NonNull
  @Override
  public String toString()
  {
    // Bucket 10 gives StandbyBucketEvent{standbyBucket='10'}, and a null bucket prints as 'null'.
    return "StandbyBucketEvent{" +
        "standbyBucket='" + standbyBucket + '\'' +
        '}';
  }
}
