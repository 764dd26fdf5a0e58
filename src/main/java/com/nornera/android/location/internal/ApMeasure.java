/*
 * Copies one Wi-Fi scan result into plain fields and back, and writes those fields to a map and to
 * JSON, then reads them from JSON under the same snake_case keys. parseToJSON is built from toMap,
 * so the map and the JSON always share keys, and parseFromJSON reads exactly those keys back. The
 * constructor from a WifiScanResult and toNetworkScanResult are inverses over the same ten fields.
 * The no-argument constructor plus parseFromJSON is the path for stored data.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored and reported form of one access point of a Wi-Fi scan (a WifiScanResult), as JSON and as
 * a map under the same keys. Values a release cannot supply are left out.
 */
public class ApMeasure implements JsonConvertible
{
  /**
   * The object-typed fields (the strings, timestamp and wifiRttResponder) may hold null; the
   * primitives always carry a value.
   */
  String ssid;
  String bssid;
  int level;
  int frequency;
  boolean connected;
  boolean authenticationEnabled;
  String venueName;
  Long timestamp;
  String channelWidth;
  Boolean wifiRttResponder;

  /**
   * Leaves every field at its default until parseFromJSON fills it.
   */
  public ApMeasure()
  {
  }

  public ApMeasure(@NonNull WifiScanResult scanResult)
  {
    ssid = scanResult.getSsid();
    bssid = scanResult.getBssid();
    level = scanResult.getLevel();
    frequency = scanResult.getFrequency();
    connected = scanResult.isConnected();
    authenticationEnabled = scanResult.isAuthenticationEnabled();
    venueName = scanResult.getVenueName();
    timestamp = scanResult.getTimestamp();
    channelWidth = scanResult.getChannelWidth();
    wifiRttResponder = scanResult.getWifiRttResponder();
  }

  /**
   * Rebuilds a scan result from the stored fields, one setter per field read in the constructor.
   */
  public WifiScanResult toNetworkScanResult()
  {
    return new WifiScanResult.WifiScanResultBuilder()
        .setSsid(ssid)
        .setBssid(bssid)
        .setLevel(level)
        .setFrequency(frequency)
        .setConnected(connected)
        .setAuthenticationEnabled(authenticationEnabled)
        .setVenueName(venueName)
        .setTimestamp(timestamp)
        .setChannelWidth(channelWidth)
        .setWifiRttResponder(wifiRttResponder)
        .build();
  }

  /**
   * The four primitives are always put; the nullable fields go through MapUtils.put. The timestamp
   * is stored under the short key "ts".
   */
  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> map = new HashMap<>();
    MapUtils.put(map, "ssid", ssid);
    MapUtils.put(map, "bssid", bssid);
    map.put("level", level);
    map.put("frequency", frequency);
    map.put("connected", connected);
    map.put("authentication_enabled", authenticationEnabled);
    MapUtils.put(map, "venue_name", venueName);
    MapUtils.put(map, "ts", timestamp);
    MapUtils.put(map, "channel_width", channelWidth);
    MapUtils.put(map, "wifi_rtt_responder", wifiRttResponder);
    return map;
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    return new JSONObject(toMap());
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // isNull is true both for an absent key and for a JSON null, so either one gives null for
      // the optional fields.
      ssid = json.isNull("ssid") ? null : json.getString("ssid");
      bssid = json.isNull("bssid") ? null : json.getString("bssid");
      // These four keys are required: if one is missing or has the wrong type, JSONException is
      // thrown and then rethrown as SerializationException.
      level = json.getInt("level");
      frequency = json.getInt("frequency");
      connected = json.getBoolean("connected");
      authenticationEnabled = json.getBoolean("authentication_enabled");
      venueName = json.isNull("venue_name") ? null : json.getString("venue_name");
      timestamp = json.isNull("ts") ? null : json.getLong("ts");
      channelWidth = json.isNull("channel_width") ? null : json.getString("channel_width");
      wifiRttResponder = json.isNull("wifi_rtt_responder") ? null : json.getBoolean("wifi_rtt_responder");
    }
    catch (JSONException e)
    {
      // The cause is kept, so callers can see which key failed.
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
