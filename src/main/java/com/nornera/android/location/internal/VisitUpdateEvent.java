package com.nornera.android.location.internal;

import com.nornera.android.common.private_.Event;

/**
 * A visit the VisitTracker has completed (its fingerprint and, with a GPS fix, its address
 * attached), published just before it is reported.
 */
public class VisitUpdateEvent implements Event
{
  private final VisitEvent visit;

  public VisitUpdateEvent(VisitEvent visit)
  {
    this.visit = visit;
  }

  public VisitEvent getVisit()
  {
    return visit;
  }
}
