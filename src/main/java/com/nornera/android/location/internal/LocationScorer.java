/*
 * Scores how far apart the GPS fixes of two fingerprints are, giving a GPS_TYPE MatchResult. A
 * distance score in [-1, 1] is multiplied by the average of two accuracy scores in [0, 1], so
 * imprecise fixes pull the result toward zero. The product is then bounded by maxDeviation when
 * either fingerprint's environment state is 1.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.MathUtils;

public class LocationScorer implements MatchScorer
{
    // The distance threshold
    private float distanceThreshold;

    // Bound of the score when either environment state is 1
    private double maxDeviation;

    public LocationScorer(float distanceThreshold, double maxDeviation)
    {
        this.distanceThreshold = distanceThreshold;
        this.maxDeviation = maxDeviation;
    }

    @Override
    @NonNull
    public MatchResult score(@Nullable Fingerprint fp1, @Nullable Fingerprint fp2)
    {
        LocationFix previousFix, currentFix;
        float accuracy1, accuracy2, averageAccuracy;
        // Missing fingerprints, scans or fixes return an empty GPS_TYPE result with match false.
        if (fp1 == null || fp2 == null)
        {
            return MatchResult.ofType(MatchResult.GPS_TYPE);
        }

        final GpsScan gpsScan1 = fp1.getGpsScan();
        final GpsScan gpsScan2 = fp2.getGpsScan();
        if (gpsScan1 == null || gpsScan2 == null)
        {
            return MatchResult.ofType(MatchResult.GPS_TYPE);
        }

        previousFix = gpsScan1.getGpsFix();
        currentFix = gpsScan2.getGpsFix();
        if (previousFix == null || currentFix == null)
        {
            return MatchResult.ofType(MatchResult.GPS_TYPE);
        }

        accuracy1 = previousFix.getAccuracy();
        accuracy2 = currentFix.getAccuracy();
        averageAccuracy = (accuracy1 + accuracy2) / 2;

        // Calculate the distance
        final float distance = GeoUtils.distanceMeters(previousFix.getLatitude(), previousFix.getLongitude(), currentFix.getLatitude(), currentFix.getLongitude());


        // Calculate the base score
        final boolean match = distance <= distanceThreshold;
        // The match flag just set depends on distance alone and includes the threshold itself,
        // where the distance score is exactly 0; the score here also weighs accuracy.
        final double score = combine(distance, accuracy1, accuracy2);

        final EnvironmentScan environmentScan1 = fp1.getEnvironmentScan();
        final EnvironmentScan environmentScan2 = fp2.getEnvironmentScan();

        // Calculate the final score
        final double finalScore = applyActivityClamp(score, environmentScan1, environmentScan2);

        return new MatchResult.Builder().setType(MatchResult.GPS_TYPE).setMatch(match)
                .setDistance(distance).setAverageAccuracy(averageAccuracy)
                .setScore(Score.create(finalScore)).build();
    }

    private double combine(float distance, float accuracy1, float accuracy2)
    {
        final double accModifier = 0.5 * (accuracyScore(accuracy1) + accuracyScore(accuracy2));
        final double distModifier = distanceScore(distance);

        // Example: accuracies 50 and 500 give 0.5 * (1 + 0) = 0.5, and a distance score of -0.5
        // then gives -0.25.
        return accModifier * distModifier;
    }

    // Maps the accuracy to a score with a fixed linear function, clamped to [0, 1].
    private double accuracyScore(float accuracy)
    {
        final double slope = -0.0022222222222222222;
        final double b = 1.1111111111111112;

        // The line passes through 1 at accuracy 50 and 0 at accuracy 500, so accuracy 275 scores
        // 0.5.
        return MathUtils.clamp(MathUtils.linear(slope, b, accuracy), 0, 1);
    }

    // Maps the distance to a score in [-1, 1] with one linear function up to the distance threshold
    // and another one above it.
    private double distanceScore(float distance)
    {
        double slope = 0, b = 0;

        // Both lines are 0 at the threshold; the lower one reaches 1 at distance 50 and the upper
        // one -1 at 500. With threshold 200, distance 125 gives 0.5 and 350 gives -0.5.
        if (distance <= distanceThreshold)
        {
            slope = -1.0 / (distanceThreshold - 50.0F);
            b = distanceThreshold / (distanceThreshold - 50.0F);
        }
        else
        {
            slope = -1.0 / (500.0F - distanceThreshold);
            b = distanceThreshold / (500.0F - distanceThreshold);
        }
        return MathUtils.clamp(MathUtils.linear(slope, b, distance), -1, 1);
    }

    private double applyActivityClamp(double score, @Nullable EnvironmentScan fp1, @Nullable EnvironmentScan fp2)
    {
        if (fp2 == null && fp1 == null) return score;
        if (hasActivityOne(fp1) || hasActivityOne(fp2))
        {
            // Null environment scans never count as state 1, so the score is capped only when a
            // present scan on either side has state 1.
            return MathUtils.clamp(score, -maxDeviation, maxDeviation);
        }

        return score;
    }

    private boolean hasActivityOne(@Nullable EnvironmentScan entry)
    {
        return entry != null && 1 == entry.getEnvironmentState();
    }
}
