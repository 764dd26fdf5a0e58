/*
 * Holds the fixed result of one GPS match: a distance, an average accuracy and a score. Values are
 * gathered on the nested Builder and copied once by the private constructor, and there are no
 * setters afterwards. Distance and accuracy are boxed and may stay null, while score is primitive
 * and reads 0.0 if the builder never sets it.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class GpsMatcherMetadata
{

  private Float distance;
  private Float averageAccuracy;
  private double score;

  private GpsMatcherMetadata(Builder builder)
  {
    distance = builder.distance;
    averageAccuracy = builder.averageAccuracy;
    score = builder.score;
  }

  public Float getDistance()
  {
    return distance;
  }

  public Float getAverageAccuracy()
  {
    return averageAccuracy;
  }

  public double getScore()
  {
    return score;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    GpsMatcherMetadata that = (GpsMatcherMetadata) o;

    // Double.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0, matching
    // the doubleToLongBits step in hashCode.
    if (Double.compare(that.score, score) != 0)
    { return false; }
    if (distance != null ? !distance.equals(that.distance) : that.distance != null)
    { return false; }
    return averageAccuracy != null ? averageAccuracy.equals(that.averageAccuracy) :
        that.averageAccuracy == null;

  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    result = distance != null ? distance.hashCode() : 0;
    result = 31 * result + (averageAccuracy != null ? averageAccuracy.hashCode() : 0);
    // Folds the 64-bit pattern of score into 32 bits by XOR of its high and low halves, the same
    // rule Double.hashCode uses.
    temp = Double.doubleToLongBits(score);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "GpsMatcherMetadata{" +
        "distance=" + distance +
        ", averageAccuracy=" + averageAccuracy +
        ", score=" + score +
        '}';
  }

  public static class Builder
  {
    private Float distance;
    private Float averageAccuracy;
    private double score;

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

    public Builder setScore(double score)
    {
      this.score = score;
      return this;
    }

    public GpsMatcherMetadata build()
    {
      return new GpsMatcherMetadata(this);
    }
  }
}
