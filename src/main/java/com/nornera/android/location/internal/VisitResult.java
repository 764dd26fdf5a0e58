/*
 * Holds the outcome for one visit event: its id and type, sets of places, labels, user contexts
 * and store chains, and a location fix. It is built with VisitResultBuilder, whose setters can be
 * called in any order; any field left unset stays null. Only labels, user contexts and event type
 * have getters, and the rest show only through equals, hashCode and toString. Equality compares
 * all seven fields and handles null values.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Set;

import com.nornera.android.common.private_.Event;

public class VisitResult implements Event
{

  private String eventId;
  private Set<Place> placeSet;
  private Set<Label> labelSet;
  private Set<UserContext> userContextSet;
  private Set<StoreChain> storeChainSet;
  private String eventType;
  private LocationFix gpsFix;

  /**
   * Set references are stored as given, not copied. A set changed after build therefore changes
   * this result's equality and hash.
   */
  public VisitResult(VisitResultBuilder visitResultBuilder)
  {
    this.eventId = visitResultBuilder.eventId;
    this.placeSet = visitResultBuilder.placeSet;
    this.labelSet = visitResultBuilder.labelSet;
    this.userContextSet = visitResultBuilder.userContextSet;
    this.storeChainSet = visitResultBuilder.storeChainSet;
    this.eventType = visitResultBuilder.eventType;
    this.gpsFix = visitResultBuilder.gpsFix;
  }

  public Set<Label> getLabelSet()
  {
    return labelSet;
  }

  public Set<UserContext> getUserContextSet()
  {
    return userContextSet;
  }

  public String getEventType()
  {
    return eventType;
  }

  public static class VisitResultBuilder
  {
    private String eventId;
    private Set<Place> placeSet;
    private Set<Label> labelSet;
    private Set<UserContext> userContextSet;
    private Set<StoreChain> storeChainSet;
    private String eventType;
    private LocationFix gpsFix;

    /**
     * Every field starts null. Unlike the other builders here, there is no numeric default to set.
     */
    public VisitResultBuilder()
    {
    }

    public VisitResultBuilder withEventId(String eventId)
    {
      this.eventId = eventId;
      return this;
    }

    public VisitResultBuilder withPlaceSet(Set<Place> placeSet)
    {
      this.placeSet = placeSet;
      return this;
    }

    public VisitResultBuilder withLabelSet(Set<Label> labelSet)
    {
      this.labelSet = labelSet;
      return this;
    }

    public VisitResultBuilder withUserContextSet(Set<UserContext> userContextSet)
    {
      this.userContextSet = userContextSet;
      return this;
    }

    public VisitResultBuilder withEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public VisitResultBuilder withGpsFix(LocationFix gpsFix)
    {
      this.gpsFix = gpsFix;
      return this;
    }

    public VisitResultBuilder withStoreChainSet(Set<StoreChain> storeChainSet)
    {
      this.storeChainSet = storeChainSet;
      return this;
    }

    /**
     * Passes the current references along, so sets given to the builder are shared with every
     * result it builds.
     */
    public VisitResult build()
    {
      return new VisitResult(this);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VisitResult that = (VisitResult) o;

    // Each field matches if both values are null or they are equal by equals. The first mismatch
    // returns false.
    if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
    if (placeSet != null ? !placeSet.equals(that.placeSet) : that.placeSet != null) return false;
    if (labelSet != null ? !labelSet.equals(that.labelSet) : that.labelSet != null) return false;
    if (userContextSet != null ? !userContextSet.equals(that.userContextSet) : that.userContextSet != null)
      return false;
    if (storeChainSet != null ? !storeChainSet.equals(that.storeChainSet) : that.storeChainSet != null) return false;
    if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null) return false;
    // The last field relies on LocationFix.equals.
    return gpsFix != null ? gpsFix.equals(that.gpsFix) : that.gpsFix == null;

  }

  @Override
  public int hashCode()
  {
    // Combines the seven fields in the same order as equals, multiplying by 31 at each step, and a
    // null field adds 0. Example: if only eventType is set, with hash h, result stays 0 up to
    // storeChainSet, becomes h at eventType, then 31 * h after the null gpsFix.
    int result = eventId != null ? eventId.hashCode() : 0;
    result = 31 * result + (placeSet != null ? placeSet.hashCode() : 0);
    result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
    result = 31 * result + (userContextSet != null ? userContextSet.hashCode() : 0);
    result = 31 * result + (storeChainSet != null ? storeChainSet.hashCode() : 0);
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (gpsFix != null ? gpsFix.hashCode() : 0);
    return result;
  }

  @Override
  @NonNull
  public String toString()
  {
    // Quotes eventId and eventType, while the sets and the fix print through their own toString.
    return "VisitResult{" +
        "eventId='" + eventId + '\'' +
        ", placeSet=" + placeSet +
        ", labelSet=" + labelSet +
        ", userContextSet=" + userContextSet +
        ", storeChainSet=" + storeChainSet +
        ", eventType='" + eventType + '\'' +
        ", gpsFix=" + gpsFix +
        '}';
  }
}
