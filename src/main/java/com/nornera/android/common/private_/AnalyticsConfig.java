/*
 * Keeps the settings section as its JSON text, so the object holds only a string, and turns that
 * text into an EventsConfig when asked.
 */
package com.nornera.android.common.private_;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The "analytics" or the events ("ev") section of the settings, as the server sent it:
 * {"events": {"name": {"mandatory": true, "enabled": true, "priority": 1}, ...}}. A field left out
 * keeps the default of {@link EventConfig.Builder}.
 */
public class AnalyticsConfig implements JsonConvertible
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty object, so calling build before parseFromJSON returns a config to which no
   * events were added.
   */
  private String json = "{}";

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    this.json = json.toString();
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    try
    {
      // Parsed again on every call, so callers get a new object and cannot change the stored text.
      return new JSONObject(json);
    }
    catch (JSONException e)
    {
      throw new SerializationException("Analytics config serialization has failed", e);
    }
  }

  /**
   * Entries that are not objects are left out.
   */
  public EventsConfig build()
  {
    EventsConfig config = new EventsConfig();
    try
    {
      JSONObject events = new JSONObject(json).optJSONObject("events");
      if (events != null)
      {
        Iterator<String> names = events.keys();
        while (names.hasNext())
        {
          String name = names.next();
          JSONObject event = events.optJSONObject(name);
          if (event != null)
          {
            // Missing fields read as false and 0: {"events": {"a": {"enabled": true}, "b": 5}}
            // gives a with mandatory false, enabled true and priority 0, and skips b.
            config.getEvents().put(name, new EventConfig.Builder()
                .setMandatory(event.optBoolean("mandatory"))
                .setEnabled(event.optBoolean("enabled"))
                .setPriority(event.optInt("priority"))
                .build());
          }
        }
      }
    }
    catch (JSONException e)
    {
      // Kept only from parseFromJSON, so it is valid JSON.
    }
    return config;
  }
}
