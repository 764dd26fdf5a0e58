/*
 * Combines the MatchResults of all scorers into one Score and packs them into DetectionMetadata.
 * aggregate splits the results by their match flag and weights only the matched side. absolute
 * turns the total into a confidence. buildResult records state, environment, confidence and the
 * evidence from each result according to its type. matchWeight is fixed at construction.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Set;

public class ScoreAggregator
{

    // Weight applied to the summed scores of the matching results
    private double matchWeight;

    /**
     * matchWeight scales only the matched sum; a weight of 1 makes the match flag irrelevant to
     * the total.
     */
    public ScoreAggregator(double matchWeight)
    {
        this.matchWeight = matchWeight;
    }

    public DetectionMetadata buildResult(@NonNull Fingerprint fingerprint, String state, double confidence, @NonNull Set<MatchResult> matches)
    {
        final EnvironmentScan environmentScan = fingerprint.getEnvironmentScan();

        // An absent environment scan is recorded as environment state 0.
        final DetectionMetadata.Builder builder = new DetectionMetadata.Builder()
                .setState(state)
                .setEnvironment(environmentScan != null ? environmentScan.getEnvironmentState() : 0)
                .setConfidence(confidence);

        addEvidence(builder, matches);

        return builder.build();
    }

    public Score aggregate(@NonNull Set<MatchResult> matchResults)
    {
        final double unmatched = sumUnmatchedScores(matchResults);
        final double matched = sumMatchedScores(matchResults);
        // Matched scores are multiplied by matchWeight, the rest count once: unmatched -0.3
        // plus weight 2 times matched 1 gives 1.7. An empty set gives 0.
        return Score.create(unmatched + matchWeight * matched);
    }

    public double absolute(@NonNull Score score)
    {
        // Confidence ignores direction: -0.8 and 0.8 both give 0.8.
        return Math.abs(score.getScore());
    }

    /**
     * Sums only results flagged as matching; SignalScorer results are never flagged, so they
     * always land in the unmatched sum.
     */
    private double sumMatchedScores(Set<MatchResult> matchResults)
    {
        double matched = 0;
        for (MatchResult result : matchResults)
        {
            if (result.getMatch())
            {
                matched += result.getScore().getScore();
            }
        }
        return matched;
    }

    /**
     * Complement of sumMatchedScores: each result falls in exactly one of the two sums.
     */
    private double sumUnmatchedScores(Set<MatchResult> matchResults)
    {
        double unmatched = 0;
        for (MatchResult result : matchResults)
        {
            if (!result.getMatch())
            {
                unmatched += result.getScore().getScore();
            }
        }
        return unmatched;
    }

    private void addEvidence(DetectionMetadata.Builder builder, Set<MatchResult> matchResults)
    {
        // Set iteration order is unspecified, so when two results share a type, the setter for
        // that type is called twice in no fixed order.
        for (MatchResult m : matchResults)
        {
            // Type codes outside the four cases match no branch and leave no evidence.
            switch (m.getType())
            {
                case MatchResult.WIFI_TYPE:
                    builder.setWifiMatcherMetadata(new WifiMatcherMetadata.Builder().setScore(m.getScore().getScore())
                            .setConnectedMatch(m.getConnectedMatch())
                            .setSimilarity(m.getSimilarity()).build());
                    break;

                case MatchResult.GPS_TYPE:
                    builder.setGpsMatcherMetadata(new GpsMatcherMetadata.Builder().setScore(m.getScore().getScore())
                            .setDistance(m.getDistance())
                            .setAverageAccuracy(m.getAverageAccuracy()).build());
                    break;

                case MatchResult.NETWORK_TYPE:
                    builder.setNetworkMatcherMetadata(new NetworkMatcherMetadata.Builder().setScore(m.getScore().getScore())
                            .setScanSize(m.getScanSize())
                            .setSimilarity(m.getSimilarity()).build());
                    break;

                case MatchResult.SIGNAL_TYPE:
                    builder.setActivityMatcherMetadata(new ActivityMatcherMetadata.Builder().setScore(m.getScore().getScore())
                            .setActivityConfidence(m.getActivityConfidence())
                            .setActivityType(m.getActivityType()).build());
                    break;

            }
        }
    }

}
