/*
 * Reads and writes the three WifiSettings flags as JSON booleans, wrapping any JSONException in
 * SerializationException.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiSettingsParser {

  public static JSONObject toJson(WifiSettings settings) throws SerializationException {

    try {
      JSONObject json = new JSONObject();
      // Writes all three keys whatever their values, unlike the map form in WifiSettings, which
      // drops keys when wifi is unavailable.
      json.put("wifi_available", settings.wifiAvailable);
      json.put("wifi_enabled", settings.wifiEnabled);
      json.put("wifi_background_scan_enabled", settings.backgroundScanEnabled);

      return json;
    } catch (JSONException e) {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(WifiSettings settings, JSONObject json) throws SerializationException {

    try {
      // isNull is true for a missing key or a JSON null, so such keys leave the field unchanged.
      // If a later key fails to parse, fields set earlier keep their new values.
      if (!json.isNull("wifi_available")) {
        settings.wifiAvailable = json.getBoolean("wifi_available");
      }

      if (!json.isNull("wifi_enabled")) {
        settings.wifiEnabled = json.getBoolean("wifi_enabled");
      }

      if (!json.isNull("wifi_background_scan_enabled")) {
        settings.backgroundScanEnabled = json.getBoolean("wifi_background_scan_enabled");
      }
    } catch (JSONException e) {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }

  }
}
