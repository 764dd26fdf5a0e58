package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.MathUtils;

/**
 * Represents a score, with values between -1 and 1.
 */
public class Score
{
    /**
     * Left at 0 by the no-arg constructor, which is already inside [-1, 1].
     */
    private double score;

    /**
     * Creates a score object.
     *
     * @param score score value (between -1 and 1)
     * @return the newly generated Score object
     */
    public static Score create(double score)
    {
        return new Score(score);
    }

    public Score()
    {
    }

    private Score(double score)
    {
        // Out-of-range input is clamped rather than rejected, so create(1.7) holds 1 and
        // create(-3) holds -1.
        this.score = MathUtils.clamp(score, -1, 1);
    }

    /**
     * Returns the score value.
     *
     * @return a double value between -1 and 1
     */
    public double getScore()
    {
        return score;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Score score1 = (Score) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
        // doubleToLongBits hash.
        return Double.compare(score1.score, score) == 0;
    }

    @Override
    public int hashCode()
    {
        long temp;
        temp = Double.doubleToLongBits(score);
        return (int) (temp ^ (temp >>> 32));
    }

    @NonNull
    @Override
    public String toString()
    {
        return "Score{" +
                "score=" + score +
                '}';
    }
}
