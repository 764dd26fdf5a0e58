package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Queue;

public interface SettingsStore
{

    void setSession(@NonNull DetectionConfig session);

    @Nullable
    DetectionConfig getSession();

    void setStartTime(long startTime);

    long getStartTime();

    void setRetryCount(int retryCount);

    int getRetryCount();

    void setLocation(@NonNull PredictionConfig location);

    @Nullable
    PredictionConfig getLocation();

    void setLastUpdate(long lastUpdate);

    long getLastUpdate();

    void setAttempts(int attempts);

    int getAttempts();

    void setCurrentRegion(@NonNull ModeSettings region);

    @Nullable
    ModeSettings getCurrentRegion();

    void setPreviousRegion(@NonNull ModeSettings region);

    @Nullable
    ModeSettings getPreviousRegion();

    boolean isActive();

    void setActive(boolean active);

    boolean isCharging();

    void setCharging(boolean charging);

    boolean isScreenOn();

    void setScreenOn(boolean screenOn);

    boolean isWifiEnabled();

    void setWifiEnabled(boolean enabled);

    /**
     * Declared as Integer, so the signal can be null, unlike the primitive flags.
     */
    void setSignal(Integer signal);

    Integer getSignal();

    int getCount();

    void setCount(int count);

    void setLabel(String label);

    String getLabel();

    void clearLabel();

    void setScore(float score);

    float getScore();

    void setHistory(Queue<Long> history);

    Queue<Long> getHistory();

    void clearHistory();

    void setDeadline(long deadline);

    long getDeadline();

    void setState(@NonNull VisitsPipeline state);

    @Nullable
    VisitsPipeline getState();

    /**
     * Since setState cannot store null, this and the other reset and clear methods are the way to
     * drop stored values.
     */
    void resetState();

    void setMode(int mode);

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
