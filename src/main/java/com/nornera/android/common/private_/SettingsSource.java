/*
 * Wraps the server's settings JSON and hands out one named section at a time.
 */
package com.nornera.android.common.private_;

import org.json.JSONObject;

/**
 * The settings the server sent, one section per SDK.
 */
public class SettingsSource
{
  private final JSONObject settings;

  public SettingsSource(JSONObject settings)
  {
    this.settings = settings;
  }

  /**
   * @return the named section, or null when the settings have none.
   */
  public JSONObject getSection(String name)
  {
    // optJSONObject also gives null when the name maps to something other than a JSON object.
    return settings.optJSONObject(name);
  }
}
