/*
 * Holds one activity matcher result as an immutable value: an activity type label, an optional
 * confidence and a score. Instances come only from the nested Builder, whose current values are
 * copied once into the private constructor. equals, hashCode and toString all cover the same three
 * fields, so two results built from equal values compare equal and hash alike.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class ActivityMatcherMetadata {

    private String activityType;
    private Integer activityConfidence;
    /**
     * Primitive, so a builder that never calls setScore yields 0.0, while the two boxed fields
     * stay null when unset.
     */
    private double score;

    private ActivityMatcherMetadata(Builder builder) {
        this.activityType = builder.activityType;
        this.activityConfidence = builder.activityConfidence;
        this.score = builder.score;
    }

    public String getActivityType() {
        return activityType;
    }

    public Integer getActivityConfidence() {
        return activityConfidence;
    }

    public double getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityMatcherMetadata that = (ActivityMatcherMetadata) o;

        // Double.compare rather than == treats NaN as equal to NaN and tells 0.0 from -0.0, which
        // matches the doubleToLongBits hash below.
        if (Double.compare(that.score, score) != 0) return false;
        if (activityType != null ? !activityType.equals(that.activityType) : that.activityType != null)
            return false;
        return activityConfidence != null ? activityConfidence.equals(that.activityConfidence) : that.activityConfidence == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // A null field adds 0 to the hash, matching equals, which treats two nulls as equal.
        result = activityType != null ? activityType.hashCode() : 0;
        result = 31 * result + (activityConfidence != null ? activityConfidence.hashCode() : 0);
        temp = Double.doubleToLongBits(score);
        // Folds the 64-bit pattern of score into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ActivityMatcherMetadata{" +
                "activityType='" + activityType + '\'' +
                ", activityConfidence=" + activityConfidence +
                ", score=" + score +
                '}';
    }

    /**
     * Setters return the same builder for chaining. build can be called more than once, and each
     * call makes a new object from the values held at that moment.
     */
    public static class Builder {

        private String activityType;
        private Integer activityConfidence;
        private double score;

        public Builder setActivityType(String activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityConfidence(Integer activityConfidence) {
            this.activityConfidence = activityConfidence;
            return this;
        }

        public Builder setScore(double score) {
            this.score = score;
            return this;
        }

        public ActivityMatcherMetadata build() {
            return new ActivityMatcherMetadata(this);
        }


    }
}
