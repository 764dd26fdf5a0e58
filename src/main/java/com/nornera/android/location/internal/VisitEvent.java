/*
 * Represents one visit-related event: an optional fingerprint, the time and time zone it happened,
 * a visit id, an event type and a Metadata record, plus an irregularity bitmap, trigger reason and
 * app state. Instances come from the nested Builder, which fills gaps from the environment: a zero
 * timestamp becomes the current time, a null time zone becomes the current zone id, and a null
 * bitmap is read from the location cache. The builder's event type, visit id, trigger reason and
 * app state are also written into the Metadata, which keeps the two in step. compareTo orders
 * events by their timestamp alone.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;

/**
 * Visit event representation. Also an {@link Event}.
 */
public class VisitEvent implements Event, Comparable
{

  /**
   * The only non-final field; setFingerprint can replace it after construction, which changes
   * equals and hashCode.
   */
  private Fingerprint fingerprint;
  private final String eventTimeZone;
  private final long eventTimestamp;
  private final String visitId;
  @NonNull
  private final Metadata metadata;
  @NonNull
  private final String eventType;
  private final Long irregularityBitmap;
  private final String triggerReason;
  private final String appState;

  /**
   * Copy constructor that reuses the same references rather than going through the Builder, so no
   * defaults are applied and the Metadata is taken as it is.
   */
  public VisitEvent(@NonNull VisitEvent event)
  {
    this.fingerprint = event.getFingerprint();
    this.eventTimeZone = event.getEventTimeZone();
    this.eventTimestamp = event.getEventTimestamp();
    this.visitId = event.getVisitId();
    this.metadata = event.getMetadata();
    this.eventType = event.getEventType();
    this.irregularityBitmap = event.getIrregularityBitmap();
    this.triggerReason = event.getTriggerReason();
    this.appState = event.getAppState();
  }

  private VisitEvent(Builder builder)
  {
    this.fingerprint = builder.fingerprint;
    // A builder timestamp of 0 is treated as unset and replaced by the time provider's current
    // time, so an explicit 0 cannot be kept through this path.
    this.eventTimestamp = builder.eventTimestamp != 0 ? builder.eventTimestamp : Environment
        .getTimeProvider().currentTimeMillis();
    this.eventTimeZone = builder.eventTimeZone != null ? builder.eventTimeZone : Environment
        .getTimeProvider().getTimeZoneId();
    this.visitId = builder.visitId;
    // Metadata is rebuilt so that its event type, event id, trigger reason and app state match the
    // builder's values; for example, a builder with visitId "v1" yields metadata whose
    // getEventId() is "v1", even if the supplied Metadata had a different id.
    this.metadata = buildMetadata(builder);
    this.eventType = builder.eventType;
    // A null bitmap is filled from the shared location cache at build time, so the value reflects
    // the cache at that moment, not when the builder was set up.
    this.irregularityBitmap = builder.irregularityBitmap != null ? builder.irregularityBitmap :
        ComponentAccessor.getLocationCache().getIrregularityBitmap();
    this.triggerReason = builder.triggerReason;
    this.appState = builder.appState;
  }

  /**
   * Copies every field, including the already resolved timestamp, time zone and bitmap, so
   * building the result again keeps them instead of reading the clock or the cache again.
   */
  public Builder toBuilder()
  {
    return new Builder()
        .setFingerprint(fingerprint)
        .setEventTimestamp(eventTimestamp)
        .setEventTimeZone(eventTimeZone)
        .setVisitId(visitId)
        .setMetadata(metadata)
        .setEventType(eventType)
        .setIrregularityBitmap(irregularityBitmap)
        .setTriggerReason(triggerReason)
        .setAppState(appState);
  }

  /**
   * Returns the {@link Fingerprint} instance of this {@link VisitEvent}
   *
   * @return the {@link Fingerprint} instance
   */
  public Fingerprint getFingerprint()
  {
    return fingerprint;
  }

  /**
   * Returns the time zone identifier for the moment of the event
   *
   * @return the time zone identifier
   */
  public String getEventTimeZone()
  {
    return eventTimeZone;
  }

  /**
   * Returns the time of the event
   *
   * @return the time of the event
   */
  public long getEventTimestamp()
  {
    return eventTimestamp;
  }

  /**
   * Returns the visit ID of the visit.
   *
   * @return the visit ID
   */
  public String getVisitId()
  {
    return visitId;
  }

  /**
   * Returns true if {@link Fingerprint} is present
   *
   * @return true if {@link Fingerprint} is present
   */
  public boolean hasFingerprint()
  {
    return fingerprint != null;
  }

  @NonNull
  public Metadata getMetadata()
  {
    return metadata;
  }

  @NonNull
  public String getEventType()
  {
    return eventType;
  }

  public void setFingerprint(@NonNull Fingerprint fingerprint)
  {
    this.fingerprint = fingerprint;
  }

  public Long getIrregularityBitmap()
  {
    return irregularityBitmap;
  }

  public String getTriggerReason()
  {
    return triggerReason;
  }

  public String getAppState()
  {
    return appState;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    VisitEvent that = (VisitEvent) o;

    if (eventTimestamp != that.eventTimestamp)
    { return false; }
    if (fingerprint != null ? !fingerprint.equals(that.fingerprint) : that.fingerprint != null)
    { return false; }
    if (eventTimeZone != null ? !eventTimeZone.equals(that.eventTimeZone) : that.eventTimeZone !=
        null)
    { return false; }
    if (visitId != null ? !visitId.equals(that.visitId) : that.visitId != null)
    { return false; }
    if (!metadata.equals(that.metadata))
    { return false; }
    if (!eventType.equals(that.eventType))
    { return false; }
    if (irregularityBitmap != null ? !irregularityBitmap.equals(that.irregularityBitmap) : that
        .irregularityBitmap != null)
    { return false; }
    if (triggerReason != null ? !triggerReason.equals(that.triggerReason) : that.triggerReason !=
        null)
    { return false; }
    return appState != null ? appState.equals(that.appState) : that.appState == null;

  }

  @Override
  public int hashCode()
  {
    int result = fingerprint != null ? fingerprint.hashCode() : 0;
    result = 31 * result + (eventTimeZone != null ? eventTimeZone.hashCode() : 0);
    result = 31 * result + (int) (eventTimestamp ^ (eventTimestamp >>> 32));
    result = 31 * result + (visitId != null ? visitId.hashCode() : 0);
    result = 31 * result + metadata.hashCode();
    result = 31 * result + eventType.hashCode();
    result = 31 * result + (irregularityBitmap != null ? irregularityBitmap.hashCode() : 0);
    result = 31 * result + (triggerReason != null ? triggerReason.hashCode() : 0);
    result = 31 * result + (appState != null ? appState.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "VisitEvent{" +
        "fingerprint=" + fingerprint +
        ", eventTimeZone='" + eventTimeZone + '\'' +
        ", eventTimestamp=" + eventTimestamp +
        ", visitId='" + visitId + '\'' +
        ", metadata=" + metadata +
        ", eventType='" + eventType + '\'' +
        ", irregularityBitmap=" + irregularityBitmap +
        ", triggerReason='" + triggerReason + '\'' +
        ", appState='" + appState + '\'' +
        '}';
  }

  /**
   * A null argument is treated as equal rather than throwing; otherwise events are ordered by
   * ascending timestamp, so 1000 against 2000 gives a negative result.
   */
  public int compareByTimestamp(VisitEvent event)
  {
    if (event == null)
    { return 0; }

    return Long.compare(eventTimestamp, event.eventTimestamp);
  }

  /**
   * Starts from a copy of the builder's Metadata when one is given, or from a blank one, then sets
   * the four strings; a null builder value also overwrites, so a passed-in Metadata that has an
   * app state loses it if the builder's appState is null.
   */
  private Metadata buildMetadata(Builder builder)
  {
    return (builder.metadata != null ? builder.metadata.toBuilder() : new Metadata.Builder())
        .setEventType(builder.eventType)
        .setEventId(builder.visitId)
        .setTriggerReason(builder.triggerReason)
        .setAppState(builder.appState)
        .build();
  }

  @Override
  public int compareTo(Object o)
  {
    // The cast throws ClassCastException for any object that is not a VisitEvent, because the
    // class implements the raw Comparable type.
    return compareByTimestamp((VisitEvent) o);
  }

  public static class Builder
  {
    private Fingerprint fingerprint;
    private String eventTimeZone;
    /**
     * 0 means unset; the VisitEvent constructor replaces it with the current time.
     */
    private long eventTimestamp;
    private String visitId;
    private Metadata metadata;
    /**
     * Defaults the event type to "localization" so that the non-null eventType on VisitEvent is
     * filled when no type is set.
     */
    @NonNull
    private String eventType = "localization";
    private Long irregularityBitmap;
    private String triggerReason;
    private String appState;

    public Builder setFingerprint(Fingerprint fingerprint)
    {
      this.fingerprint = fingerprint;
      return this;
    }

    public Builder setEventTimeZone(String eventTimeZone)
    {
      this.eventTimeZone = eventTimeZone;
      return this;
    }

    public Builder setEventTimestamp(long eventTimestamp)
    {
      this.eventTimestamp = eventTimestamp;
      return this;
    }

    public Builder setVisitId(String visitId)
    {
      this.visitId = visitId;
      return this;
    }

    public Builder setMetadata(Metadata metadata)
    {
      this.metadata = metadata;
      return this;
    }

    public Builder setEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public Builder setIrregularityBitmap(Long irregularityBitmap)
    {
      this.irregularityBitmap = irregularityBitmap;
      return this;
    }

    public Builder setTriggerReason(String triggerReason)
    {
      this.triggerReason = triggerReason;
      return this;
    }

    public Builder setAppState(String appState)
    {
      this.appState = appState;
      return this;
    }

    public VisitEvent build()
    {
      return new VisitEvent(this);
    }
  }

}
