/*
 * Immutable record of one received wake-up, filled through its Builder and flattened by toMap for
 * reporting. The builder's values are copied into final fields once, at build; setters return the
 * builder so calls chain, and a field not set stays null, or 0 for the timestamp.
 */
package com.nornera.android.common.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A scheduled wake-up the SDK received: its action, when it came, when it was due and by how much
 * it was late, what delivered it, and the device state at that moment.
 */
public class LocationEventData implements Event
{
  private final String action;
  private final long timestamp;
  /**
   * Boxed, like delay and triggerType, so an unset value shows as null in toMap rather than 0.
   */
  private final Long originalTimestamp;
  private final Long delay;
  private final String triggerType;
  private final Map<String, Serializable> snapshot;

  private LocationEventData(Builder builder)
  {
    action = builder.action;
    timestamp = builder.timestamp;
    originalTimestamp = builder.originalTimestamp;
    delay = builder.delay;
    triggerType = builder.triggerType;
    // Stored by reference, not copied: changes the caller makes to its map after build show in
    // this event.
    snapshot = builder.snapshot;
  }

  /**
   * @return the wake-up as the data reporter sends it, the device state under "snapshot".
   */
  public Map<String, Serializable> toMap()
  {
    // Every key is always present, even with a null value; the snapshot goes out as a fresh
    // HashMap so edits to the returned map do not reach this event.
    Map<String, Serializable> map = new HashMap<>();
    map.put("action", action);
    map.put("timestamp", timestamp);
    map.put("original_timestamp", originalTimestamp);
    map.put("delay", delay);
    map.put("trigger_type", triggerType);
    map.put("snapshot", snapshot != null ? new HashMap<>(snapshot) : null);
    return map;
  }

  public static class Builder
  {
    private String action;
    private long timestamp;
    private Long originalTimestamp;
    private Long delay;
    private String triggerType;
    private Map<String, Serializable> snapshot;

    public Builder setAction(String action)
    {
      this.action = action;
      return this;
    }

    public Builder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setOriginalTimestamp(Long originalTimestamp)
    {
      this.originalTimestamp = originalTimestamp;
      return this;
    }

    public Builder setDelay(Long delay)
    {
      this.delay = delay;
      return this;
    }

    public Builder setTriggerType(String triggerType)
    {
      this.triggerType = triggerType;
      return this;
    }

    public Builder setSnapshot(Map<String, Serializable> snapshot)
    {
      this.snapshot = snapshot;
      return this;
    }

    /**
     * Each call makes a new event from the builder's current values, so one builder can build
     * several events.
     */
    public LocationEventData build()
    {
      return new LocationEventData(this);
    }
  }
}
