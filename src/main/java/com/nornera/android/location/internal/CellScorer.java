/*
 * Compares the mobile cells seen in two fingerprints and turns their overlap into a MatchResult of
 * NETWORK_TYPE. score first rejects missing fingerprints, scans or cell lists. It then maps each
 * cell's identity key to its signal strength for both scans, and divides the weight of the cells
 * present in both by the weight of every cell. That ratio is mapped onto a signed score around the
 * threshold. The four tuning values are set once through the Builder and never change afterwards.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CellScorer implements MatchScorer
{

    // Maximum absolute score the cell scorer can produce
    private double maxScore;

    // The threshold to which similarity is compared to produce a matching decision
    private float threshold;

    // The upper limit for the similarity
    private double upperLimit;

    // The lower limit for the similarity
    private double lowerLimit;

    private CellScorer(Builder builder)
    {
        maxScore = builder.maxScore;
        threshold = builder.threshold;
        upperLimit = builder.upperLimit;
        lowerLimit = builder.lowerLimit;
    }

    @NonNull
    @Override
    public MatchResult score(@Nullable Fingerprint fp1, @Nullable Fingerprint fp2)
    {
        // Any missing input yields an empty NETWORK_TYPE result with match false and a default
        // Score, so the aggregator can still sum it.
        if (fp1 == null || fp2 == null)
        {
            return MatchResult.ofType(MatchResult.NETWORK_TYPE);
        }

        final MobileNetworkScan networkScan1 = fp1.getMobileNetworkScan();
        final MobileNetworkScan networkScan2 = fp2.getMobileNetworkScan();
        if (networkScan1 == null || networkScan2 == null)
        {
            return MatchResult.ofType(MatchResult.NETWORK_TYPE);
        }

        final Collection<MobileNetworkInfo> previousScan = networkScan1.getMobileNetworkInfo();
        final Collection<MobileNetworkInfo> currentScan = networkScan2.getMobileNetworkInfo();

        if (previousScan == null || currentScan == null || previousScan.isEmpty() || currentScan.isEmpty())
        {
            return MatchResult.ofType(MatchResult.NETWORK_TYPE);
        }

        // The smaller raw list length counts, taken before duplicate cells are merged; a value of
        // 0 or 1 forces the score to zero in scaleSimilarity.
        final int scanSize = Math.min(previousScan.size(), currentScan.size());

        double cellSim = similarity(previousScan, currentScan);
        double score = scaleSimilarity(cellSim, scanSize);
        // Both conditions are needed: when the smaller scan holds a single cell the score is zero,
        // so such a pair never matches, even at similarity 1.
        final boolean match = (cellSim > threshold) && (score > 0);

        return new MatchResult.Builder().setType(MatchResult.NETWORK_TYPE)
                .setMatch(match).setScore(Score.create(score))
                .setSimilarity(cellSim).setScanSize(scanSize)
                .build();
    }

    private double similarity(@NonNull final Collection<MobileNetworkInfo> previousScan, @NonNull final Collection<MobileNetworkInfo> currentScan)
    {
        final Map<MobileNetworkKey, Integer> previous = toCellCounts(previousScan);
        final Map<MobileNetworkKey, Integer> current = toCellCounts(currentScan);

        final double sharedWeight = sumSharedWeights(previous, current);

        final double allWeight = sumAllWeights(previous, current);

        // Shared weight counts both readings of every common cell, so the ratio is 1 when both
        // scans hold the same cells and 0 when they share none; for example {A:-50, B:-70} against
        // {A:-50, C:-70} gives 0.0625 / 0.078125 = 0.8.
        return allWeight != 0 ? sharedWeight / allWeight : 0;
    }

    // This function linearizes the similarity to a score taking into account the minimum threshold
    // given. It fixes that score to zero if the scan size is at most 1.
    private double scaleSimilarity(double cellSim, int scanSize)
    {
        if (scanSize <= 1)
        {
            return 0;
        }

        double slope, b;
        // The two lines meet at zero at the threshold: below it lowerLimit maps to -1, above it
        // upperLimit maps to +1. With threshold 0.5, lowerLimit 0 and upperLimit 1, similarity
        // 0.75 gives 0.5 and 0.25 gives 2 * 0.25 - 1 = -0.5, before the clamp to plus or minus
        // maxScore.
        if (cellSim <= threshold)
        {
            slope = (-1) / (lowerLimit - threshold);
            b = (threshold) / (lowerLimit - threshold);
        }
        else
        {
            slope = (1) / (upperLimit - threshold);
            b = (-threshold) / (upperLimit - threshold);
        }

        return MathUtils.clamp(MathUtils.linear(slope, b, cellSim), -maxScore, maxScore);
    }

    private Map<MobileNetworkKey, Integer> toCellCounts(@NonNull Collection<MobileNetworkInfo> scan)
    {
        final Map<MobileNetworkKey, Integer> values = new HashMap<>();
        for (MobileNetworkInfo info : scan)
        {
            // A cell seen twice in one scan keeps only the last strength read, since put replaces
            // the earlier value.
            values.put(MobileNetworkKey.fromObservation(info), info.getSignalStrength());
        }
        return values;
    }

    private double sumSharedWeights(Map<MobileNetworkKey, Integer> previous, Map<MobileNetworkKey, Integer> current)
    {
        // Calculate the sum of the shared cell weights
        double sharedWeight = 0;
        final Set<MobileNetworkKey> keySet = previous.keySet();
        for (MobileNetworkKey key : keySet)
        {
            if (current.containsKey(key))
            {
                final double w1 = weightOf(previous.get(key));
                final double w2 = weightOf(current.get(key));

                sharedWeight += w1 + w2;
            }
        }
        return sharedWeight;
    }

    private double sumAllWeights(Map<MobileNetworkKey, Integer> previous, Map<MobileNetworkKey, Integer> current)
    {
        double allWeight = 0;
        final Collection<Integer> allVals = new ArrayList<>(previous.values());
        allVals.addAll(current.values());

        for (Integer level : allVals)
        {
            allWeight += weightOf(level);
        }
        return allWeight;
    }

    private double weightOf(int level)
    {
        final double base = 2;
        // Each 10 units of level double the weight: -50 gives 2^-5 = 0.03125 and -70 gives 2^-7 =
        // 0.0078125, so stronger cells dominate the ratio.
        return Math.pow(base, (level / (double) 10));
    }


    public static class Builder
    {
        private double maxScore;

        private float threshold;

        private double upperLimit;

        private double lowerLimit;

        public Builder setMaxScore(double maxScore)
        {
            this.maxScore = maxScore;
            return this;
        }

        public Builder setThreshold(float threshold)
        {
            this.threshold = threshold;
            return this;
        }

        public Builder setLowerLimit(double lowerLimit)
        {
            this.lowerLimit = lowerLimit;
            return this;
        }

        public Builder setUpperLimit(double upperLimit)
        {
            this.upperLimit = upperLimit;
            return this;
        }

        /**
         * Values that were never set stay zero, and nothing checks them here.
         */
        public CellScorer build()
        {
            return new CellScorer(this);
        }
    }
}
