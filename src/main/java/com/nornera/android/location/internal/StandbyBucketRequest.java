/*
 * Holds one listener, set at construction and never reassigned. hashCode and toString are derived
 * from that listener alone. Two requests with equal listeners therefore count as one in hashed
 * collections.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

/**
 * Asks StandbyBucketTask for the current standby bucket. The StandbyBucketReplyEvent goes to the listener carried
 * here. Equality uses that listener alone.
 */
public class StandbyBucketRequest
    implements Event
{
  private ServiceLocationListener<StandbyBucketReplyEvent> listenerAttributes;

  public StandbyBucketRequest( ServiceLocationListener<StandbyBucketReplyEvent> listenerAttributes )
  {
    this.listenerAttributes = listenerAttributes;
  }

  public ServiceLocationListener<StandbyBucketReplyEvent> getListenerAttributes()
  {
    return listenerAttributes;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    StandbyBucketRequest that = (StandbyBucketRequest) o;

    // Two requests whose listeners are both null are equal.
    return listenerAttributes != null ? listenerAttributes.equals( that.listenerAttributes ) : that.listenerAttributes == null;
  }

  @Override
  public int hashCode()
  {
    return listenerAttributes != null ? listenerAttributes.hashCode() : 0;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "StandbyBucketRequest{" +
        "listenerAttributes=" + listenerAttributes +
        '}';
  }
}
