/*
 * Converts a visit's Metadata to a JSON object for storage and sending, and back to Metadata
 * through toEventMetadata. Detection metadata goes through DetectionMetadataJson, while prediction
 * metadata is written and read field by field here. The fields are package-private and are filled
 * either from a Metadata or by parseFromJSON.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of a visit's Metadata, stored with the visit and sent with it: the event descriptors,
 * the detection metadata ("detection_metadata") and the prediction metadata ("prediction_metadata"),
 * each left out when absent.
 */
public class VisitMetadata implements JsonConvertible
{
  DetectionMetadataJson detectionMetadata;
  PredictionMetadata predictionMetadata;
  String eventType;
  String eventId;
  String triggerReason;
  String appState;

  public VisitMetadata()
  {
  }

  public VisitMetadata(@NonNull Metadata metadata)
  {
    // Wrapped only when present, so a null stays null in both directions.
    detectionMetadata = metadata.getDetectionMetadata() != null ? new DetectionMetadataJson(metadata.getDetectionMetadata()) : null;
    predictionMetadata = metadata.getPredictionMetadata();
    eventType = metadata.getEventType();
    eventId = metadata.getEventId();
    triggerReason = metadata.getTriggerReason();
    appState = metadata.getAppState();
  }

  public Metadata toEventMetadata()
  {
    return new Metadata.Builder()
        .setDetectionMetadata(detectionMetadata != null ? detectionMetadata.toDetectionMetadata() : null)
        .setPredictionMetadata(predictionMetadata)
        .setEventType(eventType)
        .setEventId(eventId)
        .setTriggerReason(triggerReason)
        .setAppState(appState)
        .build();
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    try
    {
      JSONObject json = new JSONObject();
      if (detectionMetadata != null)
      {
        json.put("detection_metadata", detectionMetadata.parseToJSON());
      }
      if (predictionMetadata != null)
      {
        // Nested object. A null trigger type, timestamp, origin or transition type is left out of
        // the JSON by put and read back as null.
        json.put("prediction_metadata", new JSONObject().put("trigger_type", predictionMetadata.getTriggerType())
            .put("trigger_ts", predictionMetadata.getTriggerTimestamp())
            .put("prediction_rate", predictionMetadata.getPredictionRate())
            .put("alarm_origin", predictionMetadata.getAlarmOrigin())
            .put("geofence_transition_type", predictionMetadata.getGeofenceTransitionType())
            .put("activity_transition_type", predictionMetadata.getActivityTransitionType()));
      }
      // put with a null value removes the key, so a null descriptor is left out of the JSON and
      // parseFromJSON reads it back as null.
      json.put("event_type", eventType);
      json.put("event_id", eventId);
      json.put("trigger_reason", triggerReason);
      json.put("app_state", appState);
      return json;
    }
    catch (JSONException e)
    {
      // Wraps the JSONException in the interface's checked SerializationException and keeps the
      // cause.
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // Reset before each check, so a reused instance keeps nothing from an earlier parse.
      detectionMetadata = null;
      // isNull is true both for a missing key and for a JSON null, so either gives null.
      if (!json.isNull("detection_metadata"))
      {
        detectionMetadata = new DetectionMetadataJson();
        detectionMetadata.parseFromJSON(json.getJSONObject("detection_metadata"));
      }
      predictionMetadata = null;
      if (!json.isNull("prediction_metadata"))
      {
        JSONObject object = json.getJSONObject("prediction_metadata");
        // prediction_rate is read with getInt, so unlike the other fields it must be present. A
        // missing rate throws JSONException, which is reported as SerializationException.
        predictionMetadata = new PredictionMetadata.Builder()
            .setTriggerType(object.isNull("trigger_type") ? null : object.getString("trigger_type"))
            .setTriggerTimestamp(object.isNull("trigger_ts") ? null : object.getLong("trigger_ts"))
            .setPredictionRate(object.getInt("prediction_rate"))
            .setAlarmOrigin(object.isNull("alarm_origin") ? null : object.getString("alarm_origin"))
            .setGeofenceTransitionType(object.isNull("geofence_transition_type") ? null : object.getInt("geofence_transition_type"))
            .setActivityTransitionType(object.isNull("activity_transition_type") ? null : object.getInt("activity_transition_type"))
            .build();
      }
      eventType = json.isNull("event_type") ? null : json.getString("event_type");
      eventId = json.isNull("event_id") ? null : json.getString("event_id");
      triggerReason = json.isNull("trigger_reason") ? null : json.getString("trigger_reason");
      appState = json.isNull("app_state") ? null : json.getString("app_state");
    }
    catch (JSONException e)
    {
      throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
