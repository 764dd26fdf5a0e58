/*
 * Builds the LocalizedEvent for an app-named event from its name, a copy of its properties and,
 * when a visit was given, that visit's GPS fix.
 */
package com.nornera.android.location.internal;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * An event the app tracks under its own name and properties, registered as it is: with the
 * visit the caller localized the user in, or with no location.
 */
public class CustomEventFactory extends EventFactory
{
  private final String name;
  private final Map<String, String> properties;
  private final VisitEvent localization;

  public CustomEventFactory(String name, @Nullable Map<String, String> properties, @Nullable VisitEvent localization)
  {
    this.name = name;
    this.properties = properties;
    this.localization = localization;
  }

  @Override
  boolean isLocalized()
  {
    return false;
  }

  @Override
  LocalizedEvent create(@Nullable VisitLocationParams location)
  {
    // The location argument is ignored: the location comes only from the visit held here, and is
    // null when that visit or its GPS fix is missing.
    return new LocalizedEvent(name, toAttributes(properties), getLocation(localization));
  }
}
