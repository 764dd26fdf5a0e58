/*
 * Compares the Wi-Fi networks seen in two fingerprints and produces a WIFI_TYPE MatchResult. When
 * both scans report the same valid connected network, score short-circuits to a match with score
 * 1. Otherwise it computes either a signal-weighted similarity or a plain set similarity of the
 * network keys, and maps it onto [-1, 1] around the threshold. If either fingerprint's environment
 * state is 2, the result is then bounded by maxAdjustment. All tuning values come from the Builder
 * and stay fixed.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MathUtils;
import com.nornera.android.core.util.SetUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WifiScorer implements MatchScorer
{

    // The similarity above which the scans are considered a match.
    private float threshold;

    // Whether to use the weighted signal similarity instead of the set similarity.
    private boolean useSetOverlap;

    // This is the number of times a connected network weighs when compared to a disconnected one
    private int connectedBoost;

    // The upper limit for the similarity
    private double upperLimit;

    // The lower limit for the similarity
    private double lowerLimit;

    // Bound of the score when either environment state is 2
    private double maxAdjustment;

    private WifiScorer(Builder builder)
    {
        threshold = builder.threshold;
        useSetOverlap = builder.useSetOverlap;
        connectedBoost = builder.connectedBoost;
        upperLimit = builder.upperLimit;
        lowerLimit = builder.lowerLimit;
        maxAdjustment = builder.maxAdjustment;
    }

    @NonNull
    @Override
    public MatchResult score(@Nullable Fingerprint fp1, @Nullable Fingerprint fp2)
    {
        Collection<WifiScanResult> previousScan, currentScan;

        // Missing fingerprints or scans, or an empty list on either side, return an empty
        // WIFI_TYPE result with match false.
        if (fp1 == null || fp2 == null)
        {
            return MatchResult.ofType(MatchResult.WIFI_TYPE);
        }

        final WifiScan scan1 = fp1.getWifiScan();
        final WifiScan scan2 = fp2.getWifiScan();
        if (scan1 == null || scan2 == null)
        {
            return MatchResult.ofType(MatchResult.WIFI_TYPE);
        }

        previousScan = scan1.getNetworkScanResults();
        currentScan = scan2.getNetworkScanResults();

        if (previousScan.isEmpty() || currentScan.isEmpty())
        {
            return MatchResult.ofType(MatchResult.WIFI_TYPE);
        }


        // The shortcut result is neither scaled nor bounded by the environment clamp, and it
        // carries no similarity.
        if (!sameConnectedNetwork(previousScan, currentScan))
        {
            double score;
            double similarity;
            // useSetOverlap true selects the weighted similarity; false selects the set
            // similarity, which ignores signal levels and connection.
            if (useSetOverlap)
            {
                similarity = similarity(previousScan, currentScan);
            }
            else
            {
                similarity = jaccardSimilarity(previousScan, currentScan);
            }
            // Scale the similarity to a score in the range [-1 1]
            score = scaleScore(similarity);

            // Bound the score depending on the environment states
            final double activityScore = applyActivityClamp(score, fp1.getEnvironmentScan(), fp2.getEnvironmentScan());
            // The match flag compares the raw similarity, so it is unaffected by the environment
            // clamp that may shrink the score.
            final boolean match = (similarity > threshold);
            return new MatchResult.Builder().setType(MatchResult.WIFI_TYPE).setMatch(match)
                    .setConnectedMatch(false).setSimilarity(similarity)
                    .setScore(Score.create(activityScore)).build();
        }
        else
        {
            // Both scans share the same valid connected network
            return new MatchResult.Builder().setType(MatchResult.WIFI_TYPE)
                    .setMatch(true).setConnectedMatch(true)
                    .setScore(Score.create(1)).build();
        }
    }

    // The similarity function takes into account the weight each point has on a sums of the
    // observed networks in each scan. The weight are increased by connectedBoost if they are connected.
    private double similarity(@NonNull final Collection<WifiScanResult> previousScan,
                              @NonNull final Collection<WifiScanResult> currentScan)
    {
        // The connected network of each scan is looked up once and passed down, so a network is
        // boosted only on the side where it is connected.
        final WifiNetwork previousConnected = WifiNetworkUtils.findConnectedNetwork(previousScan);
        final WifiNetwork currentConnected = WifiNetworkUtils.findConnectedNetwork(currentScan);

        final Map<WifiNetwork, Integer> previous = toCounts(previousScan);
        final Map<WifiNetwork, Integer> current = toCounts(currentScan);

        final double sharedWeights = sumSharedWeights(previous, current, previousConnected, currentConnected);

        final double allWeights = sumAllWeights(previous, current, previousConnected, currentConnected);

        // Example with connectedBoost 2, previous {A:-50, B:-70} where A is its connected network,
        // and current {A:-50, C:-70} with no connected network. Shared is 0.0625 + 0.03125 =
        // 0.09375 and all is 0.0703125 + 0.0390625 = 0.109375, so similarity is 6/7, about 0.857.
        // A zero total weight returns 0.
        return allWeights != 0 ? sharedWeights / allWeights : 0;
    }

    // Similarity of the sets of network keys of both scans
    private double jaccardSimilarity(@NonNull final Collection<WifiScanResult> previousScan,
                                     @NonNull final Collection<WifiScanResult> currentScan)
    {
        // Only the bssid and ssid pairs take part; toKeySet drops levels and the connected
        // network.
        return SetUtils.similarity(toKeySet(previousScan), toKeySet(currentScan));
    }

    // This function maps the similarity to a score in [-1 1] with one linear function up to
    // the threshold and another one above it.
    private double scaleScore(double similarity)
    {
        double slope, b;

        // Same two-line mapping as the cell scorer: lowerLimit goes to -1, threshold to 0 and
        // upperLimit to +1. With threshold 0.5, lowerLimit 0 and upperLimit 1, similarity 0.9
        // gives 0.8, and the result is clamped to [-1, 1].
        if (similarity <= threshold)
        {
            slope = (-1) / (lowerLimit - threshold);
            b = (threshold) / (lowerLimit - threshold);
        }
        else
        {
            slope = (1) / (upperLimit - threshold);
            b = (-threshold) / (upperLimit - threshold);
        }

        return MathUtils.clamp(MathUtils.linear(slope, b, similarity), -1, 1);
    }

    private double weightOf(int level, boolean isConnected)
    {
        final double base = 2;
        final double signalPowFactor = 10;
        // Weight doubles with each 10 units of level: -60 gives 2^-6 = 0.015625, and a connected
        // network at -60 with connectedBoost 3 gives 0.046875. If connectedBoost is left at 0,
        // connected networks weigh nothing.
        return isConnected ? connectedBoost * Math.pow(base, (level / signalPowFactor)) : Math.pow(base, (level / signalPowFactor));
    }

    private double applyActivityClamp(double score, @Nullable EnvironmentScan fp1, @Nullable EnvironmentScan fp2)
    {
        // Null environment scans never count as state 2, so the score is bounded to plus or minus
        // maxAdjustment only when a present scan on either side has state 2.
        if (fp2 == null && fp1 == null) return score;
        if (hasActivityTwo(fp1) || hasActivityTwo(fp2))
        {
            return MathUtils.clamp(score, -maxAdjustment, maxAdjustment);
        }
        return score;
    }

    private boolean sameConnectedNetwork(@NonNull Collection<WifiScanResult> previousScan, @NonNull Collection<WifiScanResult> currentScan)
    {
        final WifiNetwork strongest1 = WifiNetworkUtils.findConnectedNetwork(previousScan);
        final WifiNetwork strongest2 = WifiNetworkUtils.findConnectedNetwork(currentScan);
        // Needs a connected network on the previous side that is valid and that WifiNetwork.equals
        // finds equal to the current side's; a missing previous network never qualifies.
        return (strongest1 != null && strongest1.isValid() && strongest1.equals(strongest2));
    }

    private Map<WifiNetwork, Integer> toCounts(Collection<WifiScanResult> scan)
    {
        final Map<WifiNetwork, Integer> values = new HashMap<>();
        for (WifiScanResult key : scan)
        {
            // Networks are keyed by a WifiNetwork made from bssid and ssid; a repeated key keeps
            // the level of the last entry.
            values.put(new WifiNetwork(key.getBssid(), key.getSsid()), key.getLevel());
        }
        return values;
    }

    private Set<WifiNetwork> toKeySet(Collection<WifiScanResult> data)
    {
        final Set<WifiNetwork> values = new HashSet<>();

        for (WifiScanResult datum : data)
        {
            values.add(new WifiNetwork(datum.getBssid(), datum.getSsid()));
        }
        return values;
    }

    private double sumSharedWeights(Map<WifiNetwork, Integer> previous,
                                    Map<WifiNetwork, Integer> current,
                                    @Nullable WifiNetwork strongest1,
                                    @Nullable WifiNetwork strongest2)
    {
        double weightSum = 0;
        final Set<WifiNetwork> keySet1 = previous.keySet();

        for (WifiNetwork key : keySet1)
        {
            if (current.containsKey(key))
            {
                // Connection is judged per side, so a shared network connected only in the
                // previous scan is boosted there and not boosted in the current one.
                final boolean key1IsConnected = strongest1 != null && strongest1.isValid() && key.equals(strongest1);
                final boolean key2IsConnected = strongest2 != null && strongest2.isValid() && key.equals(strongest2);
                final double w1 = weightOf(previous.get(key), key1IsConnected);
                final double w2 = weightOf(current.get(key), key2IsConnected);
                // Both readings of a shared network are added, matching how sumAllWeights counts
                // every reading, so identical scans give similarity 1.
                weightSum += w1 + w2;
            }
        }
        return weightSum;
    }

    private double sumAllWeights(Map<WifiNetwork, Integer> previous,
                                 Map<WifiNetwork, Integer> current,
                                 @Nullable WifiNetwork strongest1,
                                 @Nullable WifiNetwork strongest2)
    {

        // Calculate the sum of the weights
        double weightSum = 0;
        // Every key of each map is counted once with that side's connection flag, and the total is
        // the denominator of similarity.
        final Set<WifiNetwork> keySet1 = previous.keySet();

        for (WifiNetwork key : keySet1)
        {
            final boolean keyIsConnected = strongest1 != null && strongest1.isValid() && key.equals(strongest1);
            weightSum += weightOf(previous.get(key), keyIsConnected);
        }

        final Set<WifiNetwork> keySet2 = current.keySet();
        for (WifiNetwork key : keySet2)
        {
            final boolean keyIsConnected = strongest2 != null && strongest2.isValid() && key.equals(strongest2);
            weightSum += weightOf(current.get(key), keyIsConnected);
        }
        return weightSum;
    }

    private boolean hasActivityTwo(@Nullable EnvironmentScan entry)
    {
        return entry != null && 2 == entry.getEnvironmentState();
    }

    /**
     * Fields left unset stay at Java defaults: zero thresholds and limits, the set similarity, and
     * connectedBoost 0.
     */
    public static class Builder
    {
        private float threshold;
        private boolean useSetOverlap;
        private int connectedBoost;
        private double upperLimit;
        private double lowerLimit;
        private double maxAdjustment;

        public Builder setThreshold(float threshold)
        {
            this.threshold = threshold;
            return this;
        }

        public Builder setUseSetOverlap(boolean useSetOverlap)
        {
            this.useSetOverlap = useSetOverlap;
            return this;
        }

        public Builder setConnectedBoost(int connectedBoost)
        {
            this.connectedBoost = connectedBoost;
            return this;
        }

        public Builder setUpperLimit(double upperLimit)
        {
            this.upperLimit = upperLimit;
            return this;
        }

        public Builder setLowerLimit(double lowerLimit)
        {
            this.lowerLimit = lowerLimit;
            return this;
        }

        public Builder setMaxAdjustment(double maxAdjustment)
        {
            this.maxAdjustment = maxAdjustment;
            return this;
        }

        public WifiScorer build()
        {
            return new WifiScorer(this);
        }
    }

}
