/*
 * Pairs an SDK name with the EventsConfig it announces; both are fixed at construction, though the
 * config's own map stays mutable.
 */
package com.nornera.android.common.private_;

/**
 * The events config an SDK announces under its name.
 */
public class NamedEvent implements Event
{
  private final String name;
  private final EventsConfig payload;

  public NamedEvent(String name, EventsConfig payload)
  {
    this.name = name;
    this.payload = payload;
  }

  public String getName()
  {
    return name;
  }

  public EventsConfig getPayload()
  {
    return payload;
  }
}
