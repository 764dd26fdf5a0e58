/*
 * Converts WifiStatus to and from JSON, and to a flat map, by passing through the three boolean
 * fields here. WifiSettingsParser reads and writes those package-private fields directly. The
 * static methods are the entry points, and each builds a temporary instance.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WifiSettings implements JsonConvertible {

  boolean wifiAvailable;

  boolean wifiEnabled;

  boolean backgroundScanEnabled;

  public WifiSettings() {
  }

  private WifiSettings(@NonNull JSONObject jsonObject) throws SerializationException {
    this();
    parseFromJSON(jsonObject);
  }

  /**
   * A status with enabledState -1 gives available false and enabled false; state 0 gives available
   * true and enabled false.
   */
  private WifiSettings(@NonNull WifiStatus status) {
    wifiAvailable = status.isAvailable();
    wifiEnabled = status.isEnabled();
    backgroundScanEnabled = status.isBackgroundScanEnabled();
  }

  public static JSONObject toJson(@NonNull WifiStatus status) throws SerializationException {
    return new WifiSettings(status).parseToJSON();
  }

  /**
   * When wifi is not available the map is empty; otherwise it holds the enabled and
   * background-scan flags, with no availability key.
   */
  public static Map<String, Serializable> toMap(@NonNull WifiStatus status) {
    return new WifiSettings(status).buildMap();
  }

  /**
   * Keys absent from the JSON stay false, so an empty object yields WifiStatus(-1, false).
   */
  public static WifiStatus fromJson(JSONObject jsonObject) throws SerializationException {
    return new WifiSettings(jsonObject).buildStatus();
  }

  private Map<String, Serializable> buildMap() {
    Map<String, Serializable> map = new HashMap<>();
    if (wifiAvailable) {
      map.put("wifi_enabled", wifiEnabled);
      map.put("wifi_background_scan_enabled", backgroundScanEnabled);
    }
    return map;
  }

  private WifiStatus buildStatus() throws SerializationException {
    // -1 when wifi is not available, otherwise 1 (enabled) or 0 (disabled)
    return new WifiStatus(wifiAvailable ? (wifiEnabled ? 1 : 0) : -1, backgroundScanEnabled);
  }

  @Override public void parseFromJSON(JSONObject jsonObject) throws SerializationException {
    WifiSettingsParser.fromJson(this, jsonObject);
  }

  @Override public JSONObject parseToJSON() throws SerializationException {
    return WifiSettingsParser.toJson(this);
  }
}
