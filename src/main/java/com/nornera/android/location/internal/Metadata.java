/*
 * Collects the descriptive data attached to a visit event: optional detection and prediction
 * metadata plus four strings naming the event type, event id, trigger reason and app state. All
 * fields are final and set once from the nested Builder, so an instance never changes. toBuilder
 * copies every field into a new Builder, which is how a modified copy is made. VisitEvent uses
 * that path, starting from an existing Metadata and overwriting the four strings before building.
 * Any field may be null, and equals, hashCode and toString all treat null as a valid value.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class Metadata
{

  private final DetectionMetadata detectionMetadata;
  private final PredictionMetadata predictionMetadata;
  private final String eventType;
  private final String eventId;
  private final String triggerReason;
  private final String appState;

  private Metadata(Builder builder)
  {
    detectionMetadata = builder.detectionMetadata;
    predictionMetadata = builder.predictionMetadata;
    eventType = builder.eventType;
    eventId = builder.eventId;
    triggerReason = builder.triggerReason;
    appState = builder.appState;
  }

  /**
   * Copies all six fields, so calling build() on the returned Builder with no further calls yields
   * an object equal to this one; a field added to the class must also be copied here, or copies
   * will drop it.
   */
  public Builder toBuilder()
  {
    return new Builder()
        .setDetectionMetadata(detectionMetadata)
        .setPredictionMetadata(predictionMetadata)
        .setEventId(eventId)
        .setEventType(eventType)
        .setTriggerReason(triggerReason)
        .setAppState(appState);
  }

  public DetectionMetadata getDetectionMetadata()
  {
    return detectionMetadata;
  }

  public PredictionMetadata getPredictionMetadata()
  {
    return predictionMetadata;
  }

  public String getEventType()
  {
    return eventType;
  }

  public String getEventId()
  {
    return eventId;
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

    Metadata metadata = (Metadata) o;

    // Fields are compared in declaration order with a null-aware check for each; two instances are
    // equal only if all six match, and two nulls count as a match.
    if (detectionMetadata != null ? !detectionMetadata.equals(
        metadata.detectionMetadata) : metadata.detectionMetadata != null)
    { return false; }
    if (predictionMetadata != null ? !predictionMetadata.equals(metadata.predictionMetadata) :
        metadata.predictionMetadata != null)
    { return false; }
    if (eventType != null ? !eventType.equals(metadata.eventType) : metadata.eventType != null)
    { return false; }
    if (eventId != null ? !eventId.equals(metadata.eventId) : metadata.eventId != null)
    { return false; }
    if (triggerReason != null ? !triggerReason.equals(metadata.triggerReason) : metadata
        .triggerReason != null)
    { return false; }
    return appState != null ? appState.equals(metadata.appState) : metadata.appState == null;

  }

  @Override
  public int hashCode()
  {
    // Combines the same six fields that equals uses, so equal instances always share a hash; null
    // fields count as 0.
    int result = detectionMetadata != null ? detectionMetadata.hashCode() : 0;
    result = 31 * result + (predictionMetadata != null ? predictionMetadata.hashCode() : 0);
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
    result = 31 * result + (triggerReason != null ? triggerReason.hashCode() : 0);
    result = 31 * result + (appState != null ? appState.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "Metadata{" +
        "detectionMetadata=" + detectionMetadata +
        ", predictionMetadata=" + predictionMetadata +
        ", eventType='" + eventType + '\'' +
        ", eventId='" + eventId + '\'' +
        ", triggerReason='" + triggerReason + '\'' +
        ", appState='" + appState + '\'' +
        '}';
  }

  /**
   * Collects values for Metadata; every field starts as null, each setter returns this for
   * chaining, and a later call to the same setter replaces the earlier value.
   */
  public static class Builder
  {

    private DetectionMetadata detectionMetadata;
    private PredictionMetadata predictionMetadata;
    private String eventType;
    private String eventId;
    private String triggerReason;
    private String appState;

    public Builder setDetectionMetadata(DetectionMetadata detectionMetadata)
    {
      this.detectionMetadata = detectionMetadata;
      return this;
    }

    public Builder setPredictionMetadata(PredictionMetadata predictionMetadata)
    {
      this.predictionMetadata = predictionMetadata;
      return this;
    }

    public Builder setEventType(String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public Builder setEventId(String eventId)
    {
      this.eventId = eventId;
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

    public Metadata build()
    {
      return new Metadata(this);
    }
  }
}
