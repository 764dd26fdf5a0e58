/*
 * Pairs a required set of bulk visit events with an optional set of realtime events, and merges
 * the two on demand. getAllEvents copies the bulk set into a new HashSet and then adds the
 * realtime events, so an event present in both appears once and neither input set is changed by
 * the merge. equals and hashCode compare both sets, and a null realtime set is treated as a value
 * of its own.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class BulkVisitRequest
{

  private final Set<VisitEvent> realtimeEvents;
  private final Set<VisitEvent> bulkEvents;

  /**
   * Both sets are stored by reference without copying, so later changes to them show in this
   * request. realtimeEvents may be null.
   */
  public BulkVisitRequest(@Nullable Set<VisitEvent> realtimeEvents, @NonNull Set<VisitEvent> bulkEvents)
  {
    this.realtimeEvents = realtimeEvents;
    this.bulkEvents = bulkEvents;
  }

  public Set<VisitEvent> getRealtimeEvents()
  {
    return realtimeEvents;
  }

  public Set<VisitEvent> getBulkEvents()
  {
    return bulkEvents;
  }

  public Set<VisitEvent> getAllEvents()
  {
    // Copying into a new set first means the realtime events are added to that copy and never to
    // bulkEvents. A null bulkEvents breaks the @NonNull precondition and would throw
    // NullPointerException here.
    HashSet<VisitEvent> allEvents = new HashSet<>(bulkEvents);
    if (realtimeEvents != null)
    {
      allEvents.addAll(realtimeEvents);
    }

    return allEvents;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BulkVisitRequest that = (BulkVisitRequest) o;

    // Two requests match here only if both realtime sets are null, or both are equal by
    // Set.equals, which compares elements regardless of order.
    if (realtimeEvents != null ? !realtimeEvents.equals(that.realtimeEvents) : that.realtimeEvents != null)
      return false;
    return bulkEvents != null ? bulkEvents.equals(that.bulkEvents) : that.bulkEvents == null;

  }

  @Override
  public int hashCode()
  {
    int result = realtimeEvents != null ? realtimeEvents.hashCode() : 0;
    result = 31 * result + (bulkEvents != null ? bulkEvents.hashCode() : 0);
    return result;
  }

  @Override
  @NonNull
  public String toString()
  {
    return "BulkVisitRequest{" +
        "realtimeEvents=" + realtimeEvents +
        ", bulkEvents=" + bulkEvents +
        '}';
  }
}
