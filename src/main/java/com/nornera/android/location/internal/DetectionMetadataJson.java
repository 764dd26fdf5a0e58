/*
 * Converts DetectionMetadata to and from a JSONObject through this mutable holder. The constructor
 * and toDetectionMetadata move values between the two forms, while parseToJSON and parseFromJSON
 * write and read the fields. Wi-Fi and activity metadata go through their own JsonConvertible
 * records, whereas GPS and network metadata are written and read field by field here. JSON errors
 * are rethrown as SerializationException carrying the original exception.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of DetectionMetadata: state, confidence and environment, and each matcher's metadata
 * as an object of its own ("wifi", "gps", "network", "activity"), left out when absent.
 */
public class DetectionMetadataJson implements JsonConvertible
{
  /**
   * Package-private and filled either by a constructor or by parseFromJSON; a null matcher field
   * means that metadata is absent.
   */
  String state;
  double confidence;
  int environment;
  WifiRecord wifi;
  GpsMatcherMetadata gps;
  NetworkMatcherMetadata network;
  ActivityInfo activity;

  /**
   * Empty instance for parseFromJSON to fill.
   */
  public DetectionMetadataJson()
  {
  }

  public DetectionMetadataJson(@NonNull DetectionMetadata metadata)
  {
    state = metadata.getState();
    confidence = metadata.getConfidence();
    environment = metadata.getEnvironment();
    // Wi-Fi and activity metadata are converted to record types, while gps and network keep the
    // metadata objects themselves.
    wifi = metadata.getWifiMatcherMetadata() != null ? new WifiRecord(metadata.getWifiMatcherMetadata()) : null;
    gps = metadata.getGpsMatcherMetadata();
    network = metadata.getNetworkMatcherMetadata();
    activity = metadata.getActivityMatcherMetadata() != null ? new ActivityInfo(metadata.getActivityMatcherMetadata()) : null;
  }

  public DetectionMetadata toDetectionMetadata()
  {
    return new DetectionMetadata.Builder()
        .setState(state)
        .setConfidence(confidence)
        .setEnvironment(environment)
        .setWifiMatcherMetadata(wifi != null ? wifi.toWifiMatcherMetadata() : null)
        .setGpsMatcherMetadata(gps)
        .setNetworkMatcherMetadata(network)
        .setActivityMatcherMetadata(activity != null ? activity.toActivity() : null)
        .build();
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    try
    {
      JSONObject json = new JSONObject();
      // With org.json, putting a null value removes the key, so a null state is written as no
      // state key at all, which parseFromJSON reads back as null.
      json.put("state", state);
      // org.json rejects NaN and infinite doubles with JSONException, so such a confidence ends as
      // SerializationException.
      json.put("confidence", confidence);
      json.put("environment", environment);
      if (wifi != null)
      {
        json.put("wifi", wifi.parseToJSON());
      }
      if (gps != null)
      {
        json.put("gps", new JSONObject().put("distance", gps.getDistance())
            .put("average_accuracy", gps.getAverageAccuracy())
            .put("score", gps.getScore()));
      }
      if (network != null)
      {
        json.put("network", new JSONObject().put("scan_size", network.getScanSize())
            .put("similarity", network.getSimilarity())
            .put("score", network.getScore()));
      }
      if (activity != null)
      {
        json.put("activity", activity.parseToJSON());
      }
      return json;
    }
    catch (JSONException e)
    {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // isNull is also true for a missing key, so both an absent state and a JSON null state give
      // null.
      state = json.isNull("state") ? null : json.getString("state");
      // Confidence and environment are required: a missing or non-numeric value makes the get call
      // throw.
      confidence = json.getDouble("confidence");
      environment = json.getInt("environment");
      // Each matcher field is cleared before its key is checked, so parsing into a reused instance
      // never keeps an earlier value.
      wifi = null;
      if (!json.isNull("wifi"))
      {
        wifi = new WifiRecord();
        wifi.parseFromJSON(json.getJSONObject("wifi"));
      }
      gps = null;
      if (!json.isNull("gps"))
      {
        JSONObject object = json.getJSONObject("gps");
        // Distance and average accuracy are narrowed from double to float, and score has no null
        // check, so a gps object without a score fails the parse.
        gps = new GpsMatcherMetadata.Builder()
            .setDistance(object.isNull("distance") ? null : (float) object.getDouble("distance"))
            .setAverageAccuracy(object.isNull("average_accuracy") ? null : (float) object.getDouble("average_accuracy"))
            .setScore(object.getDouble("score"))
            .build();
      }
      network = null;
      if (!json.isNull("network"))
      {
        JSONObject object = json.getJSONObject("network");
        // A missing or null scan size or similarity reads back as null; score is required here as
        // well.
        network = new NetworkMatcherMetadata.Builder()
            .setScanSize(object.isNull("scan_size") ? null : object.getInt("scan_size"))
            .setSimilarity(object.isNull("similarity") ? null : object.getDouble("similarity"))
            .setScore(object.getDouble("score"))
            .build();
      }
      activity = null;
      if (!json.isNull("activity"))
      {
        activity = new ActivityInfo();
        activity.parseFromJSON(json.getJSONObject("activity"));
      }
    }
    catch (JSONException e)
    {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
