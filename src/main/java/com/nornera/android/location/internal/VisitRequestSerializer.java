/*
 * Turns visit events into JSON objects for a server request. toBulkJson writes the bulk events
 * under "events", and the realtime events under "current_events" when there are any. putEvents
 * builds each array by calling toVisitJson once per event. toVisitJson starts from the EventRecord
 * JSON for the event, then adds "user_data", "app_data" and a "request_ts" taken from the
 * environment clock. A JSONException is wrapped in SerializationException, which passes up through
 * putEvents and toBulkJson unchanged.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.common.private_.AppInfo;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.private_.Clock;

public class VisitRequestSerializer
{

  public static JSONObject toBulkJson(UserParams environmentManager, @NonNull BulkVisitRequest request) throws SerializationException
  {
    try
    {
      JSONObject json = new JSONObject();
      // "events" is always written; an empty bulk set gives an empty array.
      putEvents("events", json, environmentManager, request.getBulkEvents());

      Set<VisitEvent> realtimeEvents = request.getRealtimeEvents();
      // A null or empty realtime set leaves the "current_events" key out entirely instead of
      // writing an empty array.
      if (realtimeEvents != null && !realtimeEvents.isEmpty())
      {
        putEvents("current_events", json, environmentManager, realtimeEvents);
      }

      return json;
    }
    catch (JSONException e)
    {
      // Only JSONException is caught here. A SerializationException thrown by toVisitJson for a
      // single event propagates as it is.
      throw new SerializationException("VisitEvent Collection server serialization has failed", e);
    }
  }

  public static JSONObject toVisitJson(UserParams environmentManager, @NonNull VisitEvent event) throws SerializationException
  {
    try
    {
      JSONObject json = new EventRecord(event).parseToJSON();
      AppInfo appInfo = environmentManager.getAppInfo();
      // The clock is read on each call, so events in one bulk request can carry different
      // request_ts values.
      Clock currentTime = Environment.getTimeProvider();

      // The user data and the app data both read the same AppInfo, fetched once above.
      putUserData(appInfo, event, json);
      putAppData(appInfo, json);

      // Records when this JSON was built, in milliseconds from the environment clock.
      json.put("request_ts", currentTime.currentTimeMillis());

      return json;
    }
    catch (JSONException e)
    {
      throw new SerializationException("VisitEvent server serialization has failed", e);
    }
  }

  private static void putAppData(AppInfo appInfo, JSONObject json) throws JSONException
  {
    JSONObject appData = new JSONObject();
    appData.put("app_id", appInfo.getAppId());
    appData.put("package_name", appInfo.getPackageName());

    json.put("app_data", appData);
  }

  private static void putUserData(AppInfo appInfo, VisitEvent event, JSONObject json) throws JSONException
  {
    JSONObject userData = new JSONObject();

    userData.put("mad_id", appInfo.getMadId());
    userData.put("sdk_code_version", appInfo.getSdkCodeVersion());
    userData.put("ilm_id", appInfo.getIlmId());
    userData.put("ad_tracking_enabled", appInfo.isAdTrackingEnabled());
    userData.put("os", appInfo.getOs());
    userData.put("os_version", appInfo.getOsVersion());
    userData.put("model", appInfo.getModel());
    userData.put("manufacturer", appInfo.getManufacturer());

    // putOpt skips a null value, so "ib" is absent when the event has no irregularity bitmap.
    userData.putOpt("ib", event.getIrregularityBitmap());

    json.put("user_data", userData);
  }

  private static void putEvents(String arrayKey, @NonNull JSONObject json, UserParams environmentManager, Set<VisitEvent> events) throws JSONException, SerializationException
  {
    JSONArray eventsArray = new JSONArray();
    for (VisitEvent event : events)
    {
      // Events are serialized independently, but a failure on any one aborts the whole bulk
      // request.
      eventsArray.put(toVisitJson(environmentManager, event));
    }

    // The array order follows the set's iteration order.
    json.put(arrayKey, eventsArray);
  }


}
