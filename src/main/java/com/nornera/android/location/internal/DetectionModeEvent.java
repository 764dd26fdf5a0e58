/*
 * Carries a detection config as a ModeEvent; VisitDetector subscribes to this class and rebuilds
 * its classifier when the carried config differs from its own.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class DetectionModeEvent
    extends ModeEvent
{
    private DetectionConfig detectionConfig;

    public DetectionModeEvent(DetectionConfig detectionConfig) {
        this.detectionConfig = detectionConfig;
    }

    public DetectionConfig getDetectionConfig() {
        return detectionConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        DetectionModeEvent that = (DetectionModeEvent) o;

        // A null config is allowed: two events holding null are equal, and hashCode returns 0 for
        // them so it stays consistent with equals.
        return detectionConfig != null ? detectionConfig.equals(that.detectionConfig) : that.detectionConfig == null;

    }

    @Override
    public int hashCode() {
        return detectionConfig != null ? detectionConfig.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "DetectionModeEvent{" +
            "detectionConfig=" + detectionConfig +
            '}';
    }
}
