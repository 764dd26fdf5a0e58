/*
 * Value object for a detected state: a type string, an optional fingerprint, a confidence and
 * optional detection metadata. Instances come only from Builder, whose type defaults to "unknown",
 * and they have no setters; toBuilder() starts a modified copy. The type tests compare against
 * exact strings that ActivityMonitor and VisitsPredictor branch on. equals and hashCode cover all
 * four fields, with nulls allowed for fingerprint and metadata.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class State
{
    /**
     * Must not be null: the type tests, equals and hashCode all call methods on it, while
     * Builder.setType accepts any value.
     */
    @NonNull private String type;
    private Fingerprint fingerprint;
    private double confidence;
    private DetectionMetadata detectionMetadata;

    private State(Builder builder)
    {
        type = builder.type;
        fingerprint = builder.fingerprint;
        confidence = builder.confidence;
        detectionMetadata = builder.detectionMetadata;
    }

    public static State createUnknown()
    {
        // Fingerprint and metadata stay null, and confidence is 0.0.
        return new Builder().setType("unknown").build();
    }

    public double getConfidence()
    {
        return confidence;
    }

    @NonNull
    public String getType()
    {
        return type;
    }

    public DetectionMetadata getDetectionMetadata()
    {
        return detectionMetadata;
    }

    public Fingerprint getFingerprint()
    {
        return fingerprint;
    }

    public boolean hasFingerprint()
    {
        return fingerprint != null;
    }

    public boolean isTransit()
    {
        // Exact, case-sensitive match. Any other string, such as "Transit", makes all three type
        // tests false.
        return type.equals("transit");
    }

    public boolean isStationary()
    {
        return type.equals("stationary");
    }

    public boolean isUnknown()
    {
        return type.equals("unknown");
    }

    public Builder toBuilder()
    {
        // Copies references, so the new builder shares this state's fingerprint and metadata
        // objects.
        return new Builder()
                .setType(type)
                .setFingerprint(fingerprint)
                .setConfidence(confidence)
                .setDetectionMetadata(detectionMetadata);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        State state = (State) o;

        // Unlike ==, Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0. This matches
        // the doubleToLongBits hash below.
        if (Double.compare(state.confidence, confidence) != 0)
        {
            return false;
        }
        if (!type.equals(state.type))
        {
            return false;
        }
        if (fingerprint != null ? !fingerprint.equals(state.fingerprint) :
                state.fingerprint != null)
        {
            return false;
        }
        return detectionMetadata != null ? detectionMetadata.equals(state.detectionMetadata) :
                state.detectionMetadata == null;
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = type.hashCode();
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        temp = Double.doubleToLongBits(confidence);
        // Folds the 64-bit pattern into an int by XORing its upper and lower halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (detectionMetadata != null ? detectionMetadata.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "State{" +
                "type='" + type + '\'' +
                ", fingerprint=" + fingerprint +
                ", confidence=" + confidence +
                ", detectionMetadata=" + detectionMetadata +
                '}';
    }

    public static class Builder
    {
        private String type;
        private Fingerprint fingerprint;
        private double confidence;
        private DetectionMetadata detectionMetadata;

        public Builder()
        {
            // The default keeps type non-null when setType is never called.
            this.type = "unknown";
        }

        public Builder setFingerprint(Fingerprint fingerprint)
        {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder setConfidence(double confidence)
        {
            this.confidence = confidence;
            return this;
        }

        public Builder setDetectionMetadata(DetectionMetadata detectionMetadata)
        {
            this.detectionMetadata = detectionMetadata;
            return this;
        }

        public Builder setType(String type)
        {
            this.type = type;
            return this;
        }

        public State build()
        {
            return new State(this);
        }
    }
}
