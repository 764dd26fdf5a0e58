/*
 * Orders StandbyBucketEvent objects by ascending timestamp through the raw Comparator interface.
 * Compare casts both arguments, so any other type throws ClassCastException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.StandbyBucketEvent;

import java.util.Comparator;

public class StandbyBucketTimeComparator
    implements Comparator
{
  public int compareEvents( StandbyBucketEvent o1, StandbyBucketEvent o2 )
  {
    final long diff = o1.getTimestamp() - o2.getTimestamp();
    if( diff < 0 )
    {
      return -1;
    }
    if( diff > 0 )
    {
      return 1;
    }
    return 0;
  }

  @Override
  public int compare( Object o1, Object o2 )
  {
    return compareEvents( (StandbyBucketEvent) o1, (StandbyBucketEvent) o2 );
  }
}
