/*
 * Builds the JSON body for one reported event. toJson picks the event name and an attributes map
 * by the event's runtime type, then wraps them with the send time and the user and app data read
 * from UserParams. EVENT_CLASSES lists the types toJson handles, and EventStreamSubscriber
 * subscribes to exactly that list.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.AppInfo;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.LocationEventData;
import com.nornera.android.common.private_.SdkInitEvent;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.private_.Clock;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an event the SDK reports into the body sent to the server: {"event_name", "event_ts",
 * "attributes", "user_data", "app_data"}. The events it maps and their names: a LocalizedEvent
 * under its own name, with its location as "location"; DeviceAttestationEvent
 * "authentication_request_event"; HealthEvent "health_event"; DailyStandbyBuckets
 * "standby_bucket_event"; WifiScanEvent "wifi_scan_event"; ActivityDetectedEvent
 * "activity_event"; the wake-ups the SDK records, LocationEventData, "location_wakeup_event"; the
 * start-up metric SdkInitEvent "sdk_init_event".
 */
public class EventDataMapper
{
  /**
   * toJson has one branch per listed class and sends everything unmatched to the final
   * ActivityDetectedEvent cast, so a class added here needs its own branch.
   */
  static final List<Class<? extends Event>> EVENT_CLASSES = Arrays.asList(LocalizedEvent.class,
      DeviceAttestationEvent.class, HealthEvent.class, DailyStandbyBuckets.class, WifiScanEvent.class,
      ActivityDetectedEvent.class, LocationEventData.class, SdkInitEvent.class);

  private final UserParams userParams;
  private final Clock clock;

  public EventDataMapper(UserParams userParams, Clock clock)
  {
    this.userParams = userParams;
    this.clock = clock;
  }

  /**
   * @param event one of {@link #EVENT_CLASSES}
   */
  JSONObject toJson(Event event) throws JSONException
  {
    String name;
    Map<String, Serializable> attributes;
    if (event instanceof LocalizedEvent)
    {
      LocalizedEvent localizedEvent = (LocalizedEvent) event;
      name = localizedEvent.getName();
      // Copied so that adding the location key never changes the event's own attribute map; a null
      // map becomes an empty one.
      attributes = localizedEvent.getAttributes() != null ? new HashMap<>(localizedEvent.getAttributes()) : new HashMap<String, Serializable>();
      if (localizedEvent.getLocation() != null)
      {
        // The location is nested as a map under the location key, next to the event's own
        // properties; a property already named location is overwritten.
        attributes.put("location", new HashMap<>(new VisitLocationParamsJson(localizedEvent.getLocation()).toMap()));
      }
    }
    else if (event instanceof DeviceAttestationEvent)
    {
      name = "authentication_request_event";
      attributes = new DeviceAttestationData((DeviceAttestationEvent) event).toMap();
    }
    else if (event instanceof HealthEvent)
    {
      name = "health_event";
      attributes = new HealthEventJson((HealthEvent) event).toMap();
    }
    else if (event instanceof DailyStandbyBuckets)
    {
      name = "standby_bucket_event";
      attributes = new DailyStandbyAttributes((DailyStandbyBuckets) event).toMap();
    }
    else if (event instanceof WifiScanEvent)
    {
      WifiScanEvent scan = (WifiScanEvent) event;
      name = "wifi_scan_event";
      attributes = new AccessPointSnapshot(scan.getScanResults(), scan.getTimestamp()).toMap();
    }
    else if (event instanceof LocationEventData)
    {
      name = "location_wakeup_event";
      attributes = ((LocationEventData) event).toMap();
    }
    else if (event instanceof SdkInitEvent)
    {
      name = "sdk_init_event";
      attributes = ((SdkInitEvent) event).toMap();
    }
    else
    {
      // Every type not matched above ends here; the cast throws ClassCastException for anything
      // other than ActivityDetectedEvent, and that exception is not a JSONException.
      name = "activity_event";
      attributes = new ActivityData((ActivityDetectedEvent) event).toMap();
    }

    // Read on each call, so a change in app info shows up in the next event.
    AppInfo appInfo = userParams.getAppInfo();
    // event_ts is the time of mapping, not a timestamp the event carries. With org.json, putting a
    // null value removes the key, so a null app info field is left out of user_data instead of
    // being sent as null.
    return new JSONObject().put("event_name", name)
        .put("event_ts", clock.currentTimeMillis())
        .put("attributes", new JSONObject(attributes))
        .put("user_data", new JSONObject().put("mad_id", appInfo.getMadId())
            .put("sdk_code_version", appInfo.getSdkCodeVersion())
            .put("ilm_id", appInfo.getIlmId())
            .put("ad_tracking_enabled", appInfo.isAdTrackingEnabled())
            .put("os", appInfo.getOs())
            .put("os_version", appInfo.getOsVersion())
            .put("model", appInfo.getModel())
            .put("manufacturer", appInfo.getManufacturer()))
        .put("app_data", new JSONObject().put("app_id", appInfo.getAppId())
            .put("package_name", appInfo.getPackageName()));
  }
}
