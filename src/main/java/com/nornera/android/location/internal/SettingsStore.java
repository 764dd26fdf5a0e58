/*
 * Contract for persisting the location engine's settings and runtime flags. It covers the
 * detection and prediction configs with their times and event types, the home and work Wi-Fi
 * networks, flags for moving and for place context, the standby bucket, a prediction rate, an
 * alarm origin, a geofence radius, a queue of Long history values, a deadline, the visits pipeline
 * state, a mode, a priority, a profile and a tracked fingerprint. Getters marked @Nullable may
 * return null when nothing is stored. Several values have their own clear or reset method, and
 * resetAll is declared alongside them.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Queue;

public interface SettingsStore
{

    void setDetectionConfig(@NonNull DetectionConfig config);

    @Nullable
    DetectionConfig getDetectionConfig();

    void setDetectionConfigTime(long time);

    long getDetectionConfigTime();

    void setDetectionEventType(int eventType);

    int getDetectionEventType();

    void setPredictionConfig(@NonNull PredictionConfig config);

    @Nullable
    PredictionConfig getPredictionConfig();

    void setPredictionConfigTime(long time);

    long getPredictionConfigTime();

    void setPredictionEventType(int eventType);

    int getPredictionEventType();

    void setHomeNetwork(@NonNull WifiNetwork network);

    @Nullable
    WifiNetwork getHomeNetwork();

    void setWorkNetwork(@NonNull WifiNetwork network);

    @Nullable
    WifiNetwork getWorkNetwork();

    boolean isMoving();

    void setMoving(boolean moving);

    boolean isAtHomeOrWork();

    void setAtHomeOrWork(boolean atHomeOrWork);

    boolean isAtShoppingMall();

    void setAtShoppingMall(boolean atShoppingMall);

    boolean isNearStore();

    void setNearStore(boolean nearStore);

    /**
     * Declared as Integer, so the standby bucket can be null, unlike the primitive flags.
     */
    void setStandbyBucket(Integer standbyBucket);

    Integer getStandbyBucket();

    int getPredictionRate();

    void setPredictionRate(int rate);

    void setAlarmOrigin(String alarmOrigin);

    String getAlarmOrigin();

    void clearAlarmOrigin();

    void setGeofenceRadius(float radius);

    float getGeofenceRadius();

    void setHistory(Queue<Long> history);

    Queue<Long> getHistory();

    void clearHistory();

    void setDeadline(long deadline);

    long getDeadline();

    void setState(@NonNull VisitsPipeline state);

    @Nullable
    VisitsPipeline getState();

    void resetState();

    void setMode(int mode);

    /**
     * The profile and the track are nullable like the configs, so readers must check before use;
     * clearTrack exists for the track only.
     */
    @Nullable
    StateTransitionEvent getProfile();

    void setProfile(@NonNull StateTransitionEvent profile);

    @Nullable
    Fingerprint getTrack();

    void setTrack(@NonNull Fingerprint track);

    void clearTrack();

    int getMode();

    void setPriority(int priority);

    void resetAll();

}
