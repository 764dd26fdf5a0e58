/*
 * Delegates to VisitEvent.compareByTimestamp, so ordering and ties follow that method.
 */
package com.nornera.android.location.internal;

import java.util.Comparator;

/**
 * Orders visit events from the oldest to the newest.
 */
public class EventTimeComparator implements Comparator<VisitEvent>
{
  @Override
  public int compare(VisitEvent first, VisitEvent second)
  {
    return first.compareByTimestamp(second);
  }
}
