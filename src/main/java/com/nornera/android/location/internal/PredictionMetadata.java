/*
 * Describes what triggered a prediction: a trigger type and time, a prediction rate, an alarm
 * origin, and optional geofence and activity transition codes. Instances are built once from the
 * nested Builder and have no setters. toBuilder copies every field into a new Builder so that a
 * changed copy can be made. The Builder starts triggerType at "unknown" rather than null, so an
 * instance built without setting it carries that string; only an explicit setTriggerType(null)
 * leaves it null.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class PredictionMetadata
{

  private String triggerType;
  private Long triggerTimestamp;
  private int predictionRate;
  private String alarmOrigin;
  private Integer geofenceTransitionType;
  private Integer activityTransitionType;

  /**
   * Fields are copied in a different order than they are declared, which does not matter because
   * each is assigned exactly once from the matching builder field.
   */
  private PredictionMetadata(Builder builder)
  {
    triggerType = builder.triggerType;
    predictionRate = builder.predictionRate;
    alarmOrigin = builder.alarmOrigin;
    geofenceTransitionType = builder.geofenceTransitionType;
    activityTransitionType = builder.activityTransitionType;
    triggerTimestamp = builder.triggerTimestamp;
  }

  /**
   * Carries all six fields across, including a triggerType that may be null; the setter stores the
   * value as given, so a null does not revert to the builder's "unknown" default.
   */
  public Builder toBuilder()
  {
    return new Builder()
        .setTriggerType(triggerType)
        .setTriggerTimestamp(triggerTimestamp)
        .setPredictionRate(predictionRate)
        .setAlarmOrigin(alarmOrigin)
        .setGeofenceTransitionType(geofenceTransitionType)
        .setActivityTransitionType(activityTransitionType);
  }

  public String getTriggerType()
  {
    return triggerType;
  }

  public Long getTriggerTimestamp()
  {
    return triggerTimestamp;
  }

  public int getPredictionRate()
  {
    return predictionRate;
  }

  public String getAlarmOrigin()
  {
    return alarmOrigin;
  }

  public Integer getGeofenceTransitionType()
  {
    return geofenceTransitionType;
  }

  public Integer getActivityTransitionType()
  {
    return activityTransitionType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    PredictionMetadata that = (PredictionMetadata) o;

    // The primitive rate is compared first as a plain int check; the boxed fields follow with
    // null-aware equals, and two nulls count as equal.
    if (predictionRate != that.predictionRate)
    { return false; }
    if (triggerType != null ? !triggerType.equals(that.triggerType) : that.triggerType != null)
    { return false; }
    if (triggerTimestamp != null ? !triggerTimestamp.equals(that.triggerTimestamp) : that
        .triggerTimestamp != null)
    { return false; }
    if (alarmOrigin != null ? !alarmOrigin.equals(that.alarmOrigin) : that.alarmOrigin != null)
    { return false; }
    if (geofenceTransitionType != null ? !geofenceTransitionType.equals(
        that.geofenceTransitionType) : that.geofenceTransitionType != null)
    { return false; }
    return activityTransitionType != null ? activityTransitionType.equals(
        that.activityTransitionType) : that.activityTransitionType == null;

  }

  @Override
  public int hashCode()
  {
    int result = triggerType != null ? triggerType.hashCode() : 0;
    result = 31 * result + (triggerTimestamp != null ? triggerTimestamp.hashCode() : 0);
    // The int rate is added directly as its own hash; the boxed Long and Integer fields use their
    // hashCode, and null fields add 0.
    result = 31 * result + predictionRate;
    result = 31 * result + (alarmOrigin != null ? alarmOrigin.hashCode() : 0);
    result = 31 * result + (geofenceTransitionType != null ? geofenceTransitionType.hashCode() : 0);
    result = 31 * result + (activityTransitionType != null ? activityTransitionType.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "PredictionMetadata{" +
        "triggerType='" + triggerType + '\'' +
        ", triggerTimestamp=" + triggerTimestamp +
        ", predictionRate=" + predictionRate +
        ", alarmOrigin='" + alarmOrigin + '\'' +
        ", geofenceTransitionType=" + geofenceTransitionType +
        ", activityTransitionType=" + activityTransitionType +
        '}';
  }

  public static class Builder
  {
    /**
     * Defaults to "unknown" so a PredictionMetadata built without a trigger type still has a
     * non-null string to compare and print.
     */
    private String triggerType = "unknown";
    private Long triggerTimestamp;
    /**
     * Primitive field, so an unset rate reads 0, while the boxed fields stay null until set.
     */
    private int predictionRate;
    private String alarmOrigin;
    private Integer geofenceTransitionType;
    private Integer activityTransitionType;

    public Builder setTriggerType(String triggerType)
    {
      this.triggerType = triggerType;
      return this;
    }

    public Builder setTriggerTimestamp(Long triggerTimestamp)
    {
      this.triggerTimestamp = triggerTimestamp;
      return this;
    }


    public Builder setPredictionRate(int predictionRate)
    {
      this.predictionRate = predictionRate;
      return this;
    }


    public Builder setAlarmOrigin(String alarmOrigin)
    {
      this.alarmOrigin = alarmOrigin;
      return this;
    }

    public Builder setGeofenceTransitionType(Integer geofenceTransitionType)
    {
      this.geofenceTransitionType = geofenceTransitionType;
      return this;
    }

    public Builder setActivityTransitionType(Integer activityTransitionType)
    {
      this.activityTransitionType = activityTransitionType;
      return this;
    }

    public PredictionMetadata build()
    {
      return new PredictionMetadata(this);
    }
  }
}
