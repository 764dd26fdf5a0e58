package com.nornera.android.location.internal;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The "vp" section of the location settings, kept as the server sent it. A key left out, or a value
 * of the wrong type, keeps the default of PredictionConfig. Activities are objects of
 * ActivityTransition's JSON, such as {"activity_type": "still", "transition_type":
 * "transition_enter"}, and times of day objects of HourMinute's, such as {"hour": 12, "minute": 30}.
 */
public class VisitPredictionSettings extends SettingsSection
{
    public VisitPredictionSettings()
    {
    }

    /**
     * The section that builds the given config again, so the config can be stored.
     */
    public VisitPredictionSettings(PredictionConfig config) throws JSONException, SerializationException
    {
        JSONArray stationaryActivities = new JSONArray();
        for(IntPair activity : config.getStationaryActivities())
        {
            stationaryActivities.put(new ActivityTransition(activity).parseToJSON());
        }
        JSONArray transitActivities = new JSONArray();
        for(IntPair activity : config.getTransitActivities())
        {
            transitActivities.put(new ActivityTransition(activity).parseToJSON());
        }
        JSONArray timesOfDay = new JSONArray();
        for(TimeOfDay time : config.getTimesOfDay())
        {
            timesOfDay.put(new HourMinute(time).parseToJSON());
        }
        json.put("enabled", config.isEnabled())
            .put("activity_recognition_enabled", config.isActivityRecognitionEnabled())
            .put("stationary_activities", stationaryActivities)
            .put("transit_activities", transitActivities)
            .put("transit_geofence_enabled", config.isTransitGeofenceEnabled())
            .put("stationary_geofence_enabled", config.isStationaryGeofenceEnabled())
            .put("geofence_radius", config.getGeofenceRadius())
            .put("max_geofence_radius", config.getMaxGeofenceRadius())
            .put("loitering_delay", config.getLoiteringDelay())
            .put("responsiveness_delay", config.getResponsivenessDelay())
            .put("geofence_expiration", config.getGeofenceExpiration())
            .put("times_of_day", timesOfDay)
            .put("max_alarm_count", config.getMaxAlarmCount())
            .put("min_interval", config.getMinIntervalMillis())
            .put("max_interval", config.getMaxIntervalMillis())
            .put("exponential_threshold", config.getExponentialThreshold())
            .put("linear_backoff_mode", config.getLinearBackoffMode())
            .put("exact_alarm", config.isExactAlarm())
            .put("min_duration", config.getMinDuration())
            .put("min_window", config.getMinWindow());
    }

    public PredictionConfig build()
    {
        PredictionConfig.Builder builder = new PredictionConfig.Builder();
        builder.enabled = json.optBoolean("enabled", builder.enabled);
        builder.activityRecognitionEnabled = json.optBoolean("activity_recognition_enabled", builder.activityRecognitionEnabled);
        builder.stationaryActivities = readActivities("stationary_activities", builder.stationaryActivities);
        builder.transitActivities = readActivities("transit_activities", builder.transitActivities);
        builder.transitGeofenceEnabled = json.optBoolean("transit_geofence_enabled", builder.transitGeofenceEnabled);
        builder.stationaryGeofenceEnabled = json.optBoolean("stationary_geofence_enabled", builder.stationaryGeofenceEnabled);
        builder.geofenceRadius = (float) json.optDouble("geofence_radius", builder.geofenceRadius);
        builder.maxGeofenceRadius = (float) json.optDouble("max_geofence_radius", builder.maxGeofenceRadius);
        builder.loiteringDelay = json.optLong("loitering_delay", builder.loiteringDelay);
        builder.responsivenessDelay = json.optInt("responsiveness_delay", builder.responsivenessDelay);
        builder.geofenceExpiration = json.optLong("geofence_expiration", builder.geofenceExpiration);
        builder.timesOfDay = readTimes("times_of_day", builder.timesOfDay);
        builder.maxAlarmCount = json.optInt("max_alarm_count", builder.maxAlarmCount);
        builder.minIntervalMillis = json.optLong("min_interval", builder.minIntervalMillis);
        builder.maxIntervalMillis = json.optLong("max_interval", builder.maxIntervalMillis);
        builder.exponentialThreshold = json.optInt("exponential_threshold", builder.exponentialThreshold);
        builder.linearBackoffMode = json.optInt("linear_backoff_mode", builder.linearBackoffMode);
        builder.exactAlarm = json.optBoolean("exact_alarm", builder.exactAlarm);
        builder.minDuration = json.optLong("min_duration", builder.minDuration);
        builder.minWindow = json.optLong("min_window", builder.minWindow);
        return builder.build();
    }

    private Set<IntPair> readActivities(String key, Set<IntPair> defaults)
    {
        JSONArray array = json.optJSONArray(key);
        if(array == null)
        {
            return defaults;
        }

        Set<IntPair> activities = new HashSet<>();
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject item = array.optJSONObject(i);
            // Both names are needed: ActivityTransition maps them through a switch.
            if(item != null && !item.isNull("activity_type") && !item.isNull("transition_type"))
            {
                ActivityTransition activity = new ActivityTransition();
                try
                {
                    activity.parseFromJSON(item);
                    activities.add(activity.toIntPair());
                }
                catch(SerializationException e)
                {
                    // An entry that can't be read is left out.
                }
            }
        }
        return activities;
    }

    private Set<TimeOfDay> readTimes(String key, Set<TimeOfDay> defaults)
    {
        JSONArray array = json.optJSONArray(key);
        if(array == null)
        {
            return defaults;
        }

        Set<TimeOfDay> times = new HashSet<>();
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject item = array.optJSONObject(i);
            if(item != null)
            {
                HourMinute time = new HourMinute();
                try
                {
                    time.parseFromJSON(item);
                    times.add(time.toTime());
                }
                catch(SerializationException e)
                {
                    // An entry that can't be read is left out.
                }
            }
        }
        return times;
    }
}
