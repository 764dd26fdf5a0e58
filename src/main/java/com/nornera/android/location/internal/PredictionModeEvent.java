/*
 * Carries a prediction config as a ModeEvent, with value equality on that config.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class PredictionModeEvent
    extends ModeEvent
{

    private PredictionConfig predictionConfig;

    public PredictionModeEvent(PredictionConfig predictionConfig) {
        this.predictionConfig = predictionConfig;
    }

    public PredictionConfig getPredictionConfig() {
        return predictionConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        PredictionModeEvent that = (PredictionModeEvent) o;

        // A null config is allowed: two events holding null are equal, and hashCode gives 0 for
        // them, matching equals.
        return predictionConfig != null ? predictionConfig.equals(that.predictionConfig) : that.predictionConfig == null;

    }

    @Override
    public int hashCode() {
        return predictionConfig != null ? predictionConfig.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "PredictionModeEvent{" +
            "predictionConfig=" + predictionConfig +
            '}';
    }
}
