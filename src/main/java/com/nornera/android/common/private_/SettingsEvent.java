/*
 * Event wrapping the SettingsSource received from the server, set once and read through
 * getSettings.
 */
package com.nornera.android.common.private_;

/**
 * New settings came from the server.
 */
public class SettingsEvent implements Event
{
  private final SettingsSource settings;

  public SettingsEvent(SettingsSource settings)
  {
    this.settings = settings;
  }

  public SettingsSource getSettings()
  {
    return settings;
  }
}
