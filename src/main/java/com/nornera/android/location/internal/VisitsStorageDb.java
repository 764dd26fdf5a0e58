package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.DatabaseHelper;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.SparseArrayUtils;
import com.nornera.android.location.core.LocationConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * The store of the visit components, kept across processes. The profile (previous and current
 * state), the track of the last visit and the pipeline of visits waiting to be reported go to the
 * encrypted visits database: each fingerprint once in the fingerprints table, flagged by what holds
 * it, the states and pending visits in their own tables. The settings and flags go to preferences.
 * Values that can't be read count as not stored.
 */
public class VisitsStorageDb implements SettingsStore
{
  private static final String TAG = LogTags.forClass(VisitsStorageDb.class);

  private static final String DATABASE_NAME = "NorneRaLocationVisits";
  private static final int DATABASE_VERSION = 1;
  private static final String PREFERENCES = "com.nornera.android.location.VisitsStorage";

  private static final int FINGERPRINTS = 1;
  private static final int PIPELINE = 2;
  private static final int STATES = 4;

  private static final int VISIT_EVENT = 1;
  private static final int PREVIOUS_STATE = 2;
  private static final int CURRENT_STATE = 3;
  private static final int LAST_VISIT = 4;

  private static final String PREVIOUS = "previous";
  private static final String CURRENT = "current";

  private static final String SESSION = "session";
  private static final String START_TIME = "start_time";
  private static final String RETRY_COUNT = "retry_count";
  private static final String LOCATION = "location";
  private static final String LAST_UPDATE = "last_update";
  private static final String ATTEMPTS = "attempts";
  private static final String CURRENT_REGION = "current_region";
  private static final String PREVIOUS_REGION = "previous_region";
  private static final String ACTIVE = "active";
  private static final String CHARGING = "charging";
  private static final String SCREEN_ON = "screen_on";
  private static final String WIFI_ENABLED = "wifi_enabled";
  private static final String SIGNAL = "signal";
  private static final String COUNT = "count";
  private static final String LABEL = "label";
  private static final String SCORE = "score";
  private static final String HISTORY = "history";
  private static final String DEADLINE = "deadline";
  private static final String PIPELINE_MAX_EVENTS = "pipeline_max_events";
  private static final String MODE = "mode";
  private static final String PRIORITY = "priority";

  private final SdkErrorReporter errorReporter;
  private final StateStorage storage;
  private final PreferencesHelper.Storage preferences;

  private VisitsStorageDb(Builder builder)
  {
    errorReporter = builder.errorReporter;
    preferences = PreferencesHelper.getInstance(builder.context).getStorage(PREFERENCES);

    DatabaseHelper databaseHelper = new DatabaseHelper(builder.context, DATABASE_NAME, null, DATABASE_VERSION,
        new Thread.UncaughtExceptionHandler()
        {
          @Override
          public void uncaughtException(Thread thread, Throwable error)
          {
            report(error);
          }
        });

    // A limit the settings leave out does not apply.
    VisitsStorageConfig limits = builder.config.getVisitsStorageConfig();
    if (limits == null)
    {
      limits = new VisitsStorageConfig();
    }
    storage = new SecureStateStorage.SecureStateStorageBuilder()
        .setContext(builder.context)
        .setDatabaseHelper(databaseHelper)
        .setFingerprintLimit(orMax(limits.getFingerprintTableMaxRows()))
        .setPipelineLimit(orMax(limits.getPipelineTableMaxRows()))
        .setStateLimit(orMax(limits.getStatesTableMaxRows()))
        .setMaxSize(limits.getDatabaseMaxSize() != null ? limits.getDatabaseMaxSize() : Long.MAX_VALUE)
        .build();
  }

  //region Settings pipeline

  @Override
  public void setDetectionConfig(@NonNull DetectionConfig config)
  {
    try
    {
      preferences.put(SESSION, new VisitDetectionSettings(config).parseToJSON().toString()).commit();
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
    }
  }

  @Nullable
  @Override
  public DetectionConfig getDetectionConfig()
  {
    String stored = preferences.get(SESSION, (String) null);
    try
    {
      if (stored != null)
      {
        VisitDetectionSettings settings = new VisitDetectionSettings();
        settings.parseFromJSON(new JSONObject(stored));
        return settings.build();
      }
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
    }
    return null;
  }

  @Override
  public void setDetectionConfigTime(long time)
  {
    preferences.put(START_TIME, time).commit();
  }

  @Override
  public long getDetectionConfigTime()
  {
    return preferences.get(START_TIME, 0L);
  }

  @Override
  public void setDetectionEventType(int eventType)
  {
    preferences.put(RETRY_COUNT, eventType).commit();
  }

  @Override
  public int getDetectionEventType()
  {
    return preferences.get(RETRY_COUNT, 0);
  }

  @Override
  public void setPredictionConfig(@NonNull PredictionConfig config)
  {
    try
    {
      preferences.put(LOCATION, new VisitPredictionSettings(config).parseToJSON().toString()).commit();
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
    }
  }

  @Nullable
  @Override
  public PredictionConfig getPredictionConfig()
  {
    String stored = preferences.get(LOCATION, (String) null);
    try
    {
      if (stored != null)
      {
        VisitPredictionSettings settings = new VisitPredictionSettings();
        settings.parseFromJSON(new JSONObject(stored));
        return settings.build();
      }
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
    }
    return null;
  }

  @Override
  public void setPredictionConfigTime(long time)
  {
    preferences.put(LAST_UPDATE, time).commit();
  }

  @Override
  public long getPredictionConfigTime()
  {
    return preferences.get(LAST_UPDATE, 0L);
  }

  @Override
  public void setPredictionEventType(int eventType)
  {
    preferences.put(ATTEMPTS, eventType).commit();
  }

  @Override
  public int getPredictionEventType()
  {
    return preferences.get(ATTEMPTS, 0);
  }

  @Override
  public void setHomeNetwork(@NonNull WifiNetwork network)
  {
    putNetwork(CURRENT_REGION, network);
  }

  @Nullable
  @Override
  public WifiNetwork getHomeNetwork()
  {
    return getNetwork(CURRENT_REGION);
  }

  @Override
  public void setWorkNetwork(@NonNull WifiNetwork network)
  {
    putNetwork(PREVIOUS_REGION, network);
  }

  @Nullable
  @Override
  public WifiNetwork getWorkNetwork()
  {
    return getNetwork(PREVIOUS_REGION);
  }

  @Override
  public boolean isMoving()
  {
    return preferences.get(ACTIVE, false);
  }

  @Override
  public void setMoving(boolean moving)
  {
    preferences.put(ACTIVE, moving).commit();
  }

  @Override
  public boolean isAtHomeOrWork()
  {
    return preferences.get(CHARGING, false);
  }

  @Override
  public void setAtHomeOrWork(boolean atHomeOrWork)
  {
    preferences.put(CHARGING, atHomeOrWork).commit();
  }

  @Override
  public boolean isAtShoppingMall()
  {
    return preferences.get(SCREEN_ON, false);
  }

  @Override
  public void setAtShoppingMall(boolean atShoppingMall)
  {
    preferences.put(SCREEN_ON, atShoppingMall).commit();
  }

  @Override
  public boolean isNearStore()
  {
    return preferences.get(WIFI_ENABLED, false);
  }

  @Override
  public void setNearStore(boolean nearStore)
  {
    preferences.put(WIFI_ENABLED, nearStore).commit();
  }

  @Override
  public void setStandbyBucket(Integer standbyBucket)
  {
    (standbyBucket != null ? preferences.put(SIGNAL, standbyBucket) : preferences.remove(SIGNAL)).commit();
  }

  @Override
  public Integer getStandbyBucket()
  {
    return preferences.contains(SIGNAL) ? preferences.get(SIGNAL, 0) : null;
  }

  @Override
  public int getPredictionRate()
  {
    return preferences.get(COUNT, 0);
  }

  @Override
  public void setPredictionRate(int rate)
  {
    preferences.put(COUNT, rate).commit();
  }

  //endregion

  //region Alarms and geofences

  @Override
  public void setAlarmOrigin(String alarmOrigin)
  {
    preferences.put(LABEL, alarmOrigin).commit();
  }

  @Override
  public String getAlarmOrigin()
  {
    return preferences.get(LABEL, (String) null);
  }

  @Override
  public void clearAlarmOrigin()
  {
    preferences.remove(LABEL).commit();
  }

  @Override
  public void setGeofenceRadius(float radius)
  {
    preferences.put(SCORE, Float.floatToIntBits(radius)).commit();
  }

  @Override
  public float getGeofenceRadius()
  {
    return Float.intBitsToFloat(preferences.get(SCORE, Float.floatToIntBits(0)));
  }

  @Override
  public void setHistory(Queue<Long> history)
  {
    preferences.put(HISTORY, new JSONArray(history).toString()).commit();
  }

  /**
   * Oldest first; empty when nothing is stored.
   */
  @Override
  public Queue<Long> getHistory()
  {
    Queue<Long> history = new PriorityQueue<>();
    try
    {
      JSONArray times = new JSONArray(preferences.get(HISTORY, "[]"));
      for (int i = 0; i < times.length(); i++)
      {
        history.add(times.getLong(i));
      }
    }
    catch (JSONException e)
    {
      report(e);
    }
    return history;
  }

  @Override
  public void clearHistory()
  {
    preferences.remove(HISTORY).commit();
  }

  //endregion

  //region Visits client

  @Override
  public void setDeadline(long deadline)
  {
    preferences.put(DEADLINE, deadline).commit();
  }

  @Override
  public long getDeadline()
  {
    return preferences.get(DEADLINE, 0L);
  }

  /**
   * A row per pending visit, keyed by its VisitKey, with its status; its fingerprint is flagged as
   * a visit event's.
   */
  @Override
  public synchronized void setState(@NonNull VisitsPipeline state)
  {
    try
    {
      List<VisitsStorageEntry> events = new ArrayList<>();
      List<VisitsStorageEntry> fingerprints = new ArrayList<>();
      for (int i = 0; i < state.pendingEvents.size(); i++)
      {
        for (VisitEvent event : state.pendingEvents.valueAt(i))
        {
          events.add(new VisitsStorageEntry.Builder()
              .setTable(PIPELINE)
              .setId(VisitKey.fromVisitEvent(event).getKey())
              .setCurrentState(state.pendingEvents.keyAt(i))
              .setPendingEventJson(new VisitRecord(event).parseToJSON())
              .build());
          if (event.hasFingerprint())
          {
            fingerprints.add(toEntry(event.getFingerprint(), VISIT_EVENT));
          }
        }
      }

      storage.clearTable(PIPELINE);
      storage.resetType(VISIT_EVENT);
      check(storage.storeAll(FINGERPRINTS, fingerprints));
      check(storage.storeAll(PIPELINE, events));
      preferences.put(PIPELINE_MAX_EVENTS, state.maxEvents).commit();
    }
    catch (SerializationException e)
    {
      report(e);
    }
  }

  @Nullable
  @Override
  public synchronized VisitsPipeline getState()
  {
    if (!preferences.contains(PIPELINE_MAX_EVENTS))
    {
      return null;
    }

    try
    {
      SparseArray<List<VisitEvent>> events = new SparseArray<>();
      for (VisitsStorageEntry entry : orEmpty(storage.getAll(PIPELINE)))
      {
        VisitRecord record = new VisitRecord(entry.getPendingEventJson());
        SparseArrayUtils.addToList(events, entry.getCurrentState(), record.toVisit(getFingerprintEntry(record.getFingerprintId())));
      }

      VisitsPipeline pipeline = new VisitsPipeline(preferences.get(PIPELINE_MAX_EVENTS, 0));
      for (int i = 0; i < events.size(); i++)
      {
        pipeline.addEvents(events.keyAt(i), events.valueAt(i));
      }
      return pipeline;
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
      return null;
    }
  }

  @Override
  public synchronized void resetState()
  {
    storage.clearTable(PIPELINE);
    storage.resetType(VISIT_EVENT);
    preferences.remove(PIPELINE_MAX_EVENTS).commit();
  }

  //endregion

  //region Visit detection

  @Override
  public void setMode(int mode)
  {
    preferences.put(MODE, mode).commit();
  }

  @Override
  public int getMode()
  {
    return preferences.get(MODE, 0);
  }

  @Override
  public void setPriority(int priority)
  {
    preferences.put(PRIORITY, priority).commit();
  }

  @Nullable
  @Override
  public synchronized StateTransitionEvent getProfile()
  {
    try
    {
      State current = readState(CURRENT);
      return current != null ? new StateTransitionEvent.Builder()
          .setPreviousState(readState(PREVIOUS))
          .setCurrentState(current)
          .build() : null;
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
      return null;
    }
  }

  /**
   * A state row per state, ordered "previous" or "current"; its fingerprint is flagged as that
   * state's.
   */
  @Override
  public synchronized void setProfile(@NonNull StateTransitionEvent profile)
  {
    try
    {
      List<VisitsStorageEntry> states = new ArrayList<>();
      List<VisitsStorageEntry> fingerprints = new ArrayList<>();
      addState(profile.getPreviousState(), PREVIOUS, PREVIOUS_STATE, states, fingerprints);
      addState(profile.getCurrentState(), CURRENT, CURRENT_STATE, states, fingerprints);

      storage.clearTable(STATES);
      storage.resetType(PREVIOUS_STATE);
      storage.resetType(CURRENT_STATE);
      check(storage.storeAll(FINGERPRINTS, fingerprints));
      check(storage.storeAll(STATES, states));
    }
    catch (SerializationException e)
    {
      report(e);
    }
  }

  @Nullable
  @Override
  public synchronized Fingerprint getTrack()
  {
    List<VisitsStorageEntry> entries = orEmpty(storage.getFlaggedEntries(LAST_VISIT));
    try
    {
      return entries.isEmpty() ? null : FingerprintJsonParser.fromJson(entries.get(0).getFingerprintJson().toString());
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
      return null;
    }
  }

  @Override
  public synchronized void setTrack(@NonNull Fingerprint track)
  {
    try
    {
      storage.resetType(LAST_VISIT);
      check(storage.store(toEntry(track, LAST_VISIT)));
    }
    catch (SerializationException e)
    {
      report(e);
    }
  }

  @Override
  public synchronized void clearTrack()
  {
    storage.resetType(LAST_VISIT);
  }

  //endregion

  @Override
  public synchronized void resetAll()
  {
    storage.clearAllTables();
    preferences.clear();
  }

  //region Helpers

  private void putNetwork(String key, WifiNetwork network)
  {
    try
    {
      preferences.put(key, new WifiNetworkModel(network).parseToJSON().toString()).commit();
    }
    catch (SerializationException e)
    {
      report(e);
    }
  }

  @Nullable
  private WifiNetwork getNetwork(String key)
  {
    String network = preferences.get(key, (String) null);
    try
    {
      return network != null ? new WifiNetworkModel(new JSONObject(network)).toWifiNetwork() : null;
    }
    catch (JSONException | SerializationException e)
    {
      report(e);
      return null;
    }
  }

  private void addState(@Nullable State state, String order, int type, List<VisitsStorageEntry> states,
                        List<VisitsStorageEntry> fingerprints) throws SerializationException
  {
    if (state != null)
    {
      states.add(new VisitsStorageEntry.Builder()
          .setTable(STATES)
          .setId(order)
          .setStateOrder(order)
          .setStateJson(new FingerprintDetection(state).parseToJSON())
          .build());
      if (state.hasFingerprint())
      {
        fingerprints.add(toEntry(state.getFingerprint(), type));
      }
    }
  }

  @Nullable
  private State readState(String order) throws JSONException, SerializationException
  {
    List<VisitsStorageEntry> entries = orEmpty(storage.queryEntries(STATES, order));
    if (entries.isEmpty())
    {
      return null;
    }
    FingerprintDetection detection = new FingerprintDetection(entries.get(0).getStateJson());
    return detection.toTransitionWithConfig(getFingerprintEntry(detection.getFingerprintId()));
  }

  @Nullable
  private VisitsStorageEntry getFingerprintEntry(@Nullable String id)
  {
    return id != null ? storage.getEntry(FINGERPRINTS, id) : null;
  }

  private VisitsStorageEntry toEntry(Fingerprint fingerprint, int type) throws SerializationException
  {
    return new VisitsStorageEntry.Builder()
        .setTable(FINGERPRINTS)
        .setId(fingerprint.getId())
        .setFingerprintJson(new FingerprintRecord(fingerprint).parseToJSON())
        .setFingerprintType(type)
        .build();
  }

  private static List<VisitsStorageEntry> orEmpty(@Nullable List<VisitsStorageEntry> entries)
  {
    return entries != null ? entries : new ArrayList<VisitsStorageEntry>();
  }

  private static int orMax(@Nullable Integer limit)
  {
    return limit != null ? limit : Integer.MAX_VALUE;
  }

  /**
   * A write that failed or reached a limit is logged. Past its maximum size the storage has
   * already wiped the database itself.
   */
  private static void check(int result)
  {
    if (result != 0)
    {
      DevLogger.w("Visits storage write ended with code " + result);
    }
  }

  private void report(Throwable error)
  {
    errorReporter.report(TAG, error, LocationConstants.LOCATION);
  }

  //endregion

  public static class Builder
  {
    private Context context;
    private SdkErrorReporter errorReporter;
    private AppConfig config;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setLogger(SdkErrorReporter errorReporter)
    {
      this.errorReporter = errorReporter;
      return this;
    }

    /**
     * The limits of the visits database come from its visits storage section.
     */
    public Builder setConfig(AppConfig config)
    {
      this.config = config;
      return this;
    }

    /**
     * Not kept: the store keeps the times its callers give it.
     */
    public Builder setTimeProvider(Clock timeProvider)
    {
      return this;
    }

    public VisitsStorageDb build()
    {
      return new VisitsStorageDb(this);
    }
  }
}
