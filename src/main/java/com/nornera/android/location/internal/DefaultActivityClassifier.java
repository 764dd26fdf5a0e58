/*
 * Decides whether the device is moving or staying put by comparing the newest fingerprint with the
 * one stored in the current state. classify hands the source event's current state to
 * computeState. computeState runs every configured MatchScorer on the old and new fingerprints and
 * lets the ScoreAggregator sum their results. The sign of the total sets the state: negative means
 * transit, positive stationary and zero unknown. isSimilar reuses the same scoring with a
 * throwaway result set.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

public class DefaultActivityClassifier implements ActivityClassifier
{

    @VisibleForTesting
    ScoreAggregator calculator;
    @VisibleForTesting
    Set<MatchScorer> scorers;

    public DefaultActivityClassifier(@NonNull DetectionConfig config)
    {
        calculator = new ScoreAggregator(config.getMatchWeight());
        scorers = new HashSet();
        addScorers(scorers, config);
    }

    @Override
    public StateTransitionEvent classify(@NonNull StateTransitionEvent sourceEvent, @Nullable Fingerprint latestFingerprint)
    {
        final State currentState = sourceEvent.getCurrentState();
        final State entryState = computeState(currentState, latestFingerprint);

        return new StateTransitionEvent.Builder().setPreviousState(currentState)
                .setCurrentState(entryState).build();
    }

    @Override
    public boolean isSimilar(@Nullable Fingerprint fp1, @Nullable Fingerprint fp2)
    {
        // Only a strictly positive total counts as similar; zero and negative totals do not.
        return scoreMatches(new HashSet<MatchResult>(), fp1, fp2).getScore() > 0;
    }

    private State computeState(final @NonNull State lastState, @Nullable Fingerprint latestFp)
    {
        // Without a new fingerprint the state passes through unchanged. Without a stored one, the
        // new fingerprint is only recorded under type unknown, so the first call seeds the
        // comparison for the next.
        if (latestFp == null) return lastState;
        if (!lastState.hasFingerprint())
        {
            return lastState.toBuilder().setType("unknown").setFingerprint(latestFp).build();
        }

        final Fingerprint lastFp = lastState.getFingerprint();
        final Set<MatchResult> matches = new HashSet<>();
        final Score matchScore = scoreMatches(matches, lastFp, latestFp);
        final double confidence = calculator.absolute(matchScore);
        // Confidence is the magnitude of the total, so a total of -1.7 yields transit with
        // confidence 1.7.
        final String stateType = matchScore.getScore() != 0
                ? matchScore.getScore() < 0 ? "transit" : "stationary" : "unknown";

        final DetectionMetadata detectionMetadata = calculator.buildResult(latestFp, stateType, confidence, matches);

        // A fresh State builder is used, so only type, fingerprint, confidence and metadata are
        // set on the result rather than copied from lastState.
        return new State.Builder().setType(stateType).setFingerprint(latestFp)
                .setConfidence(confidence).setDetectionMetadata(detectionMetadata).build();
    }

    private Score scoreMatches(Set<MatchResult> matches, @Nullable Fingerprint lastFp, @Nullable Fingerprint latestFp)
    {
        // The caller's set is filled in place so that computeState can pass the same results on as
        // detection metadata.
        for (MatchScorer c : scorers)
        {
            matches.add(c.score(lastFp, latestFp));
        }

        return calculator.aggregate(matches);
    }

    private void addScorers(@NonNull Set<MatchScorer> calculators, @NonNull DetectionConfig config)
    {
        if (config.isWifiScorerEnabled())
        {
            calculators.add(new WifiScorer.Builder().setThreshold(config.getWifiThreshold())
                    .setUseSetOverlap(config.useWifiSetOverlap())
                    .setConnectedBoost(config.getWifiConnectedBoost())
                    .setUpperLimit(config.getWifiUpperLimit())
                    .setLowerLimit(config.getSimilarityLowerLimit())
                    .setMaxAdjustment(config.getWifiMaxAdjustment()).build());
        }

        if (config.isLocationScorerEnabled())
        {
            calculators.add(new LocationScorer(config.getDistanceThreshold(), config.getLocationMaxDeviation()));
        }

        if (config.isCellScorerEnabled())
        {
            calculators.add(new CellScorer.Builder().setMaxScore(config.getCellMaxScore())
                    .setThreshold(config.getCellThreshold())
                    .setUpperLimit(config.getCellUpperLimit())
                    .setLowerLimit(config.getSimilarityLowerLimit())
                    .build());
        }

        // The signal scorer is added whatever the configuration says; the wifi and cell scorers
        // share the similarity lower limit.
        calculators.add(new SignalScorer(config.getActivityConfidenceThreshold()));
    }

}
