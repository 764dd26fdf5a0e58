/*
 * Scores only the newest fingerprint's detected activity and ignores the previous one. A vehicle
 * or bicycle activity whose confidence is at least the threshold becomes a negative score, and
 * anything else scores 0.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;

public class SignalScorer implements MatchScorer
{
    private int threshold;

    public SignalScorer(int threshold)
    {
        this.threshold = threshold;
    }

    @NonNull
    @Override
    public MatchResult score(@Nullable Fingerprint previousFp, @Nullable Fingerprint currentFp)
    {
        // Only the current fingerprint matters; a null previous one is accepted.
        if (currentFp == null)
            return MatchResult.ofType(MatchResult.SIGNAL_TYPE);

        final ActivityScan scan = currentFp.getActivityScan();
        if (scan == null)
            return MatchResult.ofType(MatchResult.SIGNAL_TYPE);

        final int activityType = scan.getActivityType();
        final int confidence = scan.getConfidence();
        final double score = scoreActivity(activityType, confidence);

        // match is always false, so ScoreAggregator adds this score once, without matchWeight.
        return new MatchResult.Builder().setType(MatchResult.SIGNAL_TYPE)
                .setMatch(false).setScore(Score.create(score))
                .setActivityConfidence(confidence)
                .setActivityType(ActivityRecord.getActivityName(activityType)).build();
    }

    // Only activity types 0 and 1 with enough confidence produce a score
    private double scoreActivity(int activityType, int confidence)
    {
        final boolean active = (DetectedActivity.IN_VEHICLE == activityType
                || DetectedActivity.ON_BICYCLE == activityType);

        // The threshold is inclusive, so a confidence equal to it still scores.
        return active ? confidence >= threshold ? normalize(confidence) : 0 : 0;
    }

    private double normalize(int v)
    {
        // Confidence 80 becomes -0.8, which pushes the total toward transit.
        return v / -100D;
    }

}
