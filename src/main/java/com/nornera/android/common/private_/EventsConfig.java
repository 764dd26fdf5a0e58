/*
 * Holds a mutable map from event name to its EventConfig, and bases equality, hash and text on
 * that map alone, so two configs with the same entries are equal.
 */
package com.nornera.android.common.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * How each kind of event is reported, by event name.
 */
public class EventsConfig
{
  /**
   * Never replaced, so edits made through getEvents change what equals and hashCode see; a config
   * used as a hash key would move its hash if edited afterwards.
   */
  private final Map<String, EventConfig> events = new HashMap<>();

  /**
   * @return the map itself; changes to it change this config.
   */
  public Map<String, EventConfig> getEvents()
  {
    return events;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    return events.equals(((EventsConfig) o).events);
  }

  @Override
  public int hashCode()
  {
    return events.hashCode();
  }

  @Override
  public String toString()
  {
    return "EventsConfig{events=" + events + '}';
  }
}
