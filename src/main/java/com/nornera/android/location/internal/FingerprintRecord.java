/*
 * Converts a Fingerprint to and from a JSONObject, carrying the id, both timestamps and up to six
 * optional scans. The Fingerprint constructor and toFingerprint move data between the model and
 * this record. Wifi and activity are wrapped in record types that write their own JSON, and the
 * other scans pass through as they are. parseToJSON writes the record out, and parseFromJSON fills
 * a blank or already used record from JSON. gpsToJson and gpsFromJson handle the one object in
 * which location and address keys share a level, and every JSONException becomes a
 * SerializationException.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of a Fingerprint, stored and sent with a visit. Each scan is an object of its own, left
 * out when the fingerprint has none: "gps" (the fix, its mock flag and, merged in, its address),
 * "wifi", "mobile_network" and "bluetooth" (each a timestamp and a list), "environment" and
 * "activity".
 */
public class FingerprintRecord implements JsonConvertible
{
  /**
   * Package-private, so classes in this package can read or set these fields directly; each scan
   * field is null when the fingerprint had no such scan.
   */
  String id;
  long elapsedTimestamp;
  long currentTimestamp;
  GpsScan gpsScan;
  WifiScanRecord wifiScan;
  MobileNetworkScan mobileNetworkScan;
  BluetoothScan bluetoothScan;
  EnvironmentScan environmentScan;
  ActivityRecord activityScan;

  public FingerprintRecord()
  {
  }

  /**
   * Only wifi and activity are converted into record objects; gpsScan, mobileNetworkScan,
   * bluetoothScan and environmentScan hold whatever the Fingerprint getters return, unconverted.
   */
  public FingerprintRecord(@NonNull Fingerprint fingerprint)
  {
    id = fingerprint.getId();
    elapsedTimestamp = fingerprint.getElapsedTimestamp();
    currentTimestamp = fingerprint.getCurrentTimestamp();
    gpsScan = fingerprint.getGpsScan();
    wifiScan = fingerprint.getWifiScan() != null ? new WifiScanRecord(fingerprint.getWifiScan()) : null;
    mobileNetworkScan = fingerprint.getMobileNetworkScan();
    bluetoothScan = fingerprint.getBluetoothScan();
    environmentScan = fingerprint.getEnvironmentScan();
    activityScan = fingerprint.getActivityScan() != null ? new ActivityRecord(fingerprint.getActivityScan()) : null;
  }

  /**
   * Inverse of the Fingerprint constructor: the wifi and activity records are turned back into
   * model objects, null staying null, and every other value goes to the builder unchanged.
   */
  public Fingerprint toFingerprint()
  {
    return new Fingerprint.Builder()
        .setId(id)
        .setElapsedTimestamp(elapsedTimestamp)
        .setCurrentTimestamp(currentTimestamp)
        .setGpsScan(gpsScan)
        .setWifiScan(wifiScan != null ? wifiScan.toWifiScan() : null)
        .setMobileNetworkScan(mobileNetworkScan)
        .setBluetoothScan(bluetoothScan)
        .setEnvironmentScan(environmentScan)
        .setActivityScan(activityScan != null ? activityScan.toActivity() : null)
        .build();
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    try
    {
      JSONObject json = new JSONObject();
      // org.json drops a key whose value is null, so a null id writes no "id" key; parseFromJSON
      // reads a missing key as null through isNull, so a null id still comes back as null.
      json.put("id", id);
      // Both timestamps are always written, because parseFromJSON reads them with getLong and
      // fails when either one is absent.
      json.put("elapsed_ts", elapsedTimestamp);
      json.put("ts", currentTimestamp);
      if (gpsScan != null)
      {
        json.put("gps", gpsToJson(gpsScan));
      }
      if (wifiScan != null)
      {
        json.put("wifi", wifiScan.parseToJSON());
      }
      if (mobileNetworkScan != null)
      {
        // Each cell becomes an object of six ints; the scan's single timestamp sits beside the
        // cell list, not on each cell.
        JSONArray cells = new JSONArray();
        for (MobileNetworkInfo cell : mobileNetworkScan.getMobileNetworkInfo())
        {
          cells.put(new JSONObject().put("network_type", cell.getNetworkType())
              .put("cell_id", cell.getCellId())
              .put("area_code", cell.getAreaCode())
              .put("signal_strength", cell.getSignalStrength())
              .put("mcc", cell.getMcc())
              .put("mnc", cell.getMnc()));
        }
        json.put("mobile_network", new JSONObject().put("ts", mobileNetworkScan.getTimestamp()).put("cells", cells));
      }
      if (bluetoothScan != null)
      {
        JSONArray devices = new JSONArray();
        for (BluetoothScanResult device : bluetoothScan.getBluetoothScanResults())
        {
          // When address, name, uuid, major or minor is null its key is left out, and
          // parseFromJSON reads that back as null; rssi, by contrast, must be present on read.
          devices.put(new JSONObject().put("address", device.getAddress())
              .put("rssi", device.getRssi())
              .put("name", device.getName())
              .put("uuid", device.getUuid())
              .put("major", device.getMajor())
              .put("minor", device.getMinor()));
        }
        json.put("bluetooth", new JSONObject().put("ts", bluetoothScan.getTimestamp()).put("devices", devices));
      }
      if (environmentScan != null)
      {
        json.put("environment", new JSONObject().put("environment_state", environmentScan.getEnvironmentState())
            .put("ts", environmentScan.getTimestamp()));
      }
      if (activityScan != null)
      {
        json.put("activity", activityScan.parseToJSON());
      }
      return json;
    }
    catch (JSONException e)
    {
      // gpsToJson can also throw SerializationException from the address, and that passes out
      // unwrapped, since only JSONException is caught here.
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // Every field is assigned on each call, present or not, so a record reused for a second
      // parse keeps nothing from the first; a failure partway leaves the fields assigned up to
      // that point.
      id = json.isNull("id") ? null : json.getString("id");
      // elapsed_ts and ts are required: a missing value or one that cannot be read as a number
      // makes getLong throw, which ends the parse with a SerializationException.
      elapsedTimestamp = json.getLong("elapsed_ts");
      currentTimestamp = json.getLong("ts");
      gpsScan = json.isNull("gps") ? null : gpsFromJson(json.getJSONObject("gps"));
      // Cleared first, so the field ends null when the key is absent or JSON null, with no else
      // branch needed.
      wifiScan = null;
      if (!json.isNull("wifi"))
      {
        wifiScan = new WifiScanRecord();
        wifiScan.parseFromJSON(json.getJSONObject("wifi"));
      }
      mobileNetworkScan = null;
      if (!json.isNull("mobile_network"))
      {
        JSONObject object = json.getJSONObject("mobile_network");
        // Inside a present "mobile_network" object both "cells" and "ts" are required and every
        // cell needs all six ints; an empty array gives a scan with no cells.
        JSONArray array = object.getJSONArray("cells");
        Collection<MobileNetworkInfo> cells = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject item = array.getJSONObject(i);
          MobileNetworkInfo cell = new MobileNetworkInfo();
          cell.setNetworkType(item.getInt("network_type"));
          cell.setCellId(item.getInt("cell_id"));
          cell.setAreaCode(item.getInt("area_code"));
          cell.setSignalStrength(item.getInt("signal_strength"));
          cell.setMcc(item.getInt("mcc"));
          cell.setMnc(item.getInt("mnc"));
          cells.add(cell);
        }
        mobileNetworkScan = new MobileNetworkScan(cells, object.getLong("ts"));
      }
      bluetoothScan = null;
      if (!json.isNull("bluetooth"))
      {
        JSONObject object = json.getJSONObject("bluetooth");
        JSONArray array = object.getJSONArray("devices");
        Collection<BluetoothScanResult> devices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject item = array.getJSONObject(i);
          devices.add(new BluetoothScanResult.Builder()
              .setAddress(item.isNull("address") ? null : item.getString("address"))
              .setRssi(item.getInt("rssi"))
              .setName(item.isNull("name") ? null : item.getString("name"))
              .setUuid(item.isNull("uuid") ? null : item.getString("uuid"))
              .setMajor(item.isNull("major") ? null : item.getInt("major"))
              .setMinor(item.isNull("minor") ? null : item.getInt("minor"))
              .build());
        }
        bluetoothScan = new BluetoothScan(devices, object.getLong("ts"));
      }
      environmentScan = null;
      if (!json.isNull("environment"))
      {
        JSONObject object = json.getJSONObject("environment");
        // Both environment_state and ts are required once the "environment" object is present.
        environmentScan = new EnvironmentScan.Builder()
            .setEnvironmentState(object.getInt("environment_state"))
            .setTimestamp(object.getLong("ts"))
            .build();
      }
      activityScan = null;
      if (!json.isNull("activity"))
      {
        activityScan = new ActivityRecord();
        activityScan.parseFromJSON(json.getJSONObject("activity"));
      }
    }
    catch (JSONException e)
    {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Writes location keys only when the scan has a LocationFix, always writes mocked_location, then
   * lets the address put its own keys into this same object rather than a nested one, so address
   * keys share one level with the location keys.
   */
  private static JSONObject gpsToJson(GpsScan scan) throws JSONException, SerializationException
  {
    JSONObject json = new JSONObject();
    LocationFix fix = scan.getGpsFix();
    if (fix != null)
    {
      json.put("latitude", fix.getLatitude())
          .put("longitude", fix.getLongitude())
          .put("accuracy", fix.getAccuracy())
          .put("ts", fix.getTimestamp())
          .put("altitude", fix.getAltitude())
          .put("bearing", fix.getBearing())
          .put("speed", fix.getSpeed())
          .put("vertical_accuracy", fix.getVerticalAccuracy())
          .put("bearing_accuracy", fix.getBearingAccuracy())
          .put("speed_accuracy", fix.getSpeedAccuracy())
          .put("provider", fix.getProvider());
    }
    // Written even without a LocationFix, because gpsFromJson reads it with getBoolean and fails
    // when it is missing.
    json.put("mocked_location", scan.isFromMockProvider());
    if (scan.getAddress() != null)
    {
      scan.getAddress().parseToJSON(json);
    }
    return json;
  }

  private static GpsScan gpsFromJson(JSONObject json) throws JSONException, SerializationException
  {
    LocationFix fix = null;
    // A LocationFix is detected by latitude alone: once latitude is present, longitude, accuracy
    // and ts are required, and the other seven values become null when absent.
    if (!json.isNull("latitude"))
    {
      fix = new LocationFix.GpsFixBuilder()
          .setLatitude(json.getDouble("latitude"))
          .setLongitude(json.getDouble("longitude"))
          .setAccuracy((float) json.getDouble("accuracy"))
          .setTimestamp(json.getLong("ts"))
          .setAltitude(json.isNull("altitude") ? null : json.getDouble("altitude"))
          .setBearing(json.isNull("bearing") ? null : (float) json.getDouble("bearing"))
          .setSpeed(json.isNull("speed") ? null : (float) json.getDouble("speed"))
          .setVerticalAccuracy(json.isNull("vertical_accuracy") ? null : (float) json.getDouble("vertical_accuracy"))
          .setBearingAccuracy(json.isNull("bearing_accuracy") ? null : (float) json.getDouble("bearing_accuracy"))
          .setSpeedAccuracy(json.isNull("speed_accuracy") ? null : (float) json.getDouble("speed_accuracy"))
          .setProvider(json.isNull("provider") ? null : json.getString("provider"))
          .build();
    }
    // The address reads the same object that holds the location keys, and one for which isEmpty
    // returns true is stored as null, so {"mocked_location": false} can yield a scan with no
    // LocationFix and no address.
    SerializableAddress address = new SerializableAddress();
    address.parseFromJSON(json);
    return new GpsScan.Builder()
        .setGpsFix(fix)
        .setFromMockProvider(json.getBoolean("mocked_location"))
        .setAddress(address.isEmpty() ? null : address)
        .build();
  }
}
