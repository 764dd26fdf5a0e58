/*
 * Reads standby and power state through the system services of the application context. Every use
 * of UsageStatsManager goes through getUsageStatsManager, which gives null below Android 9, so
 * there getStandbyBucket returns null, queryEvents an empty list and getSnapshot a null bucket.
 * getSnapshot merges the bucket with PowerManager's modes into a map of the type LocationEventData
 * takes as its snapshot.
 */
package com.nornera.android.common.private_;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Android decides about the app's background work: its standby bucket and how it changed,
 * and the power state of the device. The standby bucket exists from Android 9; below it the
 * bucket is null and no usage event is found.
 */
public class StandbyStateProvider
{
  private final Context context;

  StandbyStateProvider(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public Integer getStandbyBucket()
  {
    UsageStatsManager manager = getUsageStatsManager();
    return manager != null ? manager.getAppStandbyBucket() : null;
  }

  /**
   * @return the usage events of the app between the two times, in order; a change of standby
   * bucket has the type "standby_bucket_changed" and carries the new bucket.
   */
  public List<StandbyBucketEvent> queryEvents(long startTime, long endTime)
  {
    List<StandbyBucketEvent> events = new ArrayList<>();
    UsageStatsManager manager = getUsageStatsManager();
    if (manager == null)
    {
      // An empty list, not null, so callers can loop without a check.
      return events;
    }

    UsageEvents usageEvents = manager.queryEventsForSelf(startTime, endTime);
    // One Event object is reused: getNextEvent overwrites it on each pass, so its values are
    // copied into a new StandbyBucketEvent before the next call.
    UsageEvents.Event event = new UsageEvents.Event();
    // A null result from the query simply ends with no events.
    while (usageEvents != null && usageEvents.getNextEvent(event))
    {
      if (event.getEventType() == UsageEvents.Event.STANDBY_BUCKET_CHANGED)
      {
        events.add(new StandbyBucketEvent("standby_bucket_changed", event.getTimeStamp(), event.getAppStandbyBucket()));
      }
      else
      {
        // Other types are kept with their numeric type code as the name and a null bucket.
        events.add(new StandbyBucketEvent(String.valueOf(event.getEventType()), event.getTimeStamp(), null));
      }
    }
    return events;
  }

  /**
   * @return the standby bucket and the power saving and idle modes of the device at this moment.
   */
  public Map<String, Serializable> getSnapshot()
  {
    Map<String, Serializable> snapshot = new HashMap<>();
    snapshot.put("standby_bucket", getStandbyBucket());
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // Without the service the two power keys are absent, not false; standby_bucket is always
    // present, possibly null.
    if (powerManager != null)
    {
      snapshot.put("power_save_mode", powerManager.isPowerSaveMode());
      snapshot.put("device_idle_mode", powerManager.isDeviceIdleMode());
    }
    return snapshot;
  }

  private UsageStatsManager getUsageStatsManager()
  {
    // getAppStandbyBucket and queryEventsForSelf exist only from API 28, so older versions never
    // reach them.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
    {
      return null;
    }
    return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
  }
}
