/*
 * Carries one scorer's verdict: a Score, a match flag, a type code and the evidence fields for
 * that type, built through the nested Builder and read back by ScoreAggregator. Fields belonging
 * to other types stay null, so a GPS result, for example, has no similarity. Results are stored in
 * HashSets, so equality covers every field.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class MatchResult
{

    /**
     * Type codes that ScoreAggregator.addEvidence switches on to pick the metadata builder; a code
     * outside 0 to 3 adds no evidence.
     */
    public static final int WIFI_TYPE = 0;
    public static final int GPS_TYPE = 1;
    public static final int NETWORK_TYPE = 2;
    public static final int SIGNAL_TYPE = 3;

    /**
     * The aggregator reads this without a null check, so every result handed to it must have a
     * score.
     */
    private Score score;
    /**
     * Decides whether ScoreAggregator.aggregate weights the score by matchWeight or counts it
     * once.
     */
    private boolean match;
    // Wifi related fields
    private Boolean connectedMatch;
    /**
     * Like connectedMatch above and the fields below, this is boxed, so a value the scorer did not
     * set stays null instead of zero.
     */
    private Double similarity;
    // Gps related fields
    private Float distance;
    private Float averageAccuracy;
    // Network related fields
    private Integer scanSize;
    // Activity related fields
    private String activityType;
    private Integer activityConfidence;

    /**
     * Defaults to 0, which is WIFI_TYPE, when the Builder's setType is never called.
     */
    private int type;

    private MatchResult(Builder builder)
    {
        score = builder.score;
        match = builder.match;
        connectedMatch = builder.connectedMatch;
        similarity = builder.similarity;
        distance = builder.distance;
        averageAccuracy = builder.averageAccuracy;
        scanSize = builder.scanSize;
        activityType = builder.activityType;
        activityConfidence = builder.activityConfidence;
        type = builder.type;
    }

    public static MatchResult ofType(int type)
    {
        // Yields a non-matching result of the given type with a default Score and every evidence
        // field null; scorers return it when inputs are missing.
        return new Builder().setType(type).setScore(new Score()).build();
    }

    public Score getScore()
    {
        return score;
    }

    public boolean getMatch()
    {
        return match;
    }

    public Boolean getConnectedMatch()
    {
        return connectedMatch;
    }

    public Double getSimilarity()
    {
        return similarity;
    }

    public Float getDistance()
    {
        return distance;
    }

    public Float getAverageAccuracy()
    {
        return averageAccuracy;
    }

    public Integer getScanSize()
    {
        return scanSize;
    }

    public String getActivityType()
    {
        return activityType;
    }

    public Integer getActivityConfidence()
    {
        return activityConfidence;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two results compare equal only when every field, type included, agrees; a HashSet keeps
        // such results once, and the aggregator then counts them once.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatchResult that = (MatchResult) o;

        if (match != that.match) return false;
        if (type != that.type) return false;
        if (score != null ? !score.equals(that.score) : that.score != null)
            return false;
        if (connectedMatch != null ? !connectedMatch.equals(that.connectedMatch) : that.connectedMatch != null)
            return false;
        if (similarity != null ? !similarity.equals(that.similarity) : that.similarity != null)
            return false;
        if (distance != null ? !distance.equals(that.distance) : that.distance != null)
            return false;
        if (averageAccuracy != null ? !averageAccuracy.equals(that.averageAccuracy) : that.averageAccuracy != null)
            return false;
        if (scanSize != null ? !scanSize.equals(that.scanSize) : that.scanSize != null)
            return false;
        if (activityType != null ? !activityType.equals(that.activityType) : that.activityType != null)
            return false;
        return activityConfidence != null ? activityConfidence.equals(that.activityConfidence) : that.activityConfidence == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, combined with the multiplier 31, so equal results hash
        // alike; a new field must be added to both methods.
        int result = score != null ? score.hashCode() : 0;
        result = 31 * result + (match ? 1 : 0);
        result = 31 * result + (connectedMatch != null ? connectedMatch.hashCode() : 0);
        result = 31 * result + (similarity != null ? similarity.hashCode() : 0);
        result = 31 * result + (distance != null ? distance.hashCode() : 0);
        result = 31 * result + (averageAccuracy != null ? averageAccuracy.hashCode() : 0);
        result = 31 * result + (scanSize != null ? scanSize.hashCode() : 0);
        result = 31 * result + (activityType != null ? activityType.hashCode() : 0);
        result = 31 * result + (activityConfidence != null ? activityConfidence.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Prints every field and quotes activityType.
        return "MatchResult{" +
                "score=" + score +
                ", match=" + match +
                ", connectedMatch=" + connectedMatch +
                ", similarity=" + similarity +
                ", distance=" + distance +
                ", averageAccuracy=" + averageAccuracy +
                ", scanSize=" + scanSize +
                ", activityType='" + activityType + '\'' +
                ", activityConfidence=" + activityConfidence +
                ", type=" + type +
                '}';
    }

    /**
     * Unset fields keep Java defaults: a null score and null evidence, match false and type 0.
     */
    public static class Builder
    {
        private Score score;
        private boolean match;
        private Boolean connectedMatch;
        private Double similarity;
        private Float distance;
        private Float averageAccuracy;
        private Integer scanSize;
        private String activityType;
        private Integer activityConfidence;
        private int type;

        public Builder setScore(Score score)
        {
            this.score = score;
            return this;
        }

        /**
         * Scorers set this from their own threshold test, not from the sign of the score;
         * SignalScorer always leaves it false.
         */
        public Builder setMatch(boolean match)
        {
            this.match = match;
            return this;
        }

        public Builder setConnectedMatch(Boolean connectedMatch)
        {
            this.connectedMatch = connectedMatch;
            return this;
        }

        public Builder setSimilarity(Double similarity)
        {
            this.similarity = similarity;
            return this;
        }

        public Builder setDistance(Float distance)
        {
            this.distance = distance;
            return this;
        }

        public Builder setAverageAccuracy(Float averageAccuracy)
        {
            this.averageAccuracy = averageAccuracy;
            return this;
        }

        public Builder setScanSize(Integer scanSize)
        {
            this.scanSize = scanSize;
            return this;
        }

        public Builder setActivityType(String activityType)
        {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityConfidence(Integer activityConfidence)
        {
            this.activityConfidence = activityConfidence;
            return this;
        }

        public Builder setType(int type)
        {
            this.type = type;
            return this;
        }

        public MatchResult build()
        {
            // Fields are copied into the new result, so later setter calls on this Builder do not
            // change it, though the Score object itself is shared.
            return new MatchResult(this);
        }
    }
}
