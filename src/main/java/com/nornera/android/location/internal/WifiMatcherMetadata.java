/*
 * Holds the fixed outcome of one Wi-Fi match: whether the connected network matched, a score and a
 * similarity value. The nested Builder gathers values, and the private constructor copies them
 * once. connectedMatch and similarity are boxed and may stay null, so callers must check before
 * unboxing them; score is primitive and reads 0.0 if never set.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class WifiMatcherMetadata
{

  private Boolean connectedMatch;
  private double score;
  private Double similarity;

  private WifiMatcherMetadata(Builder builder)
  {
    connectedMatch = builder.connectedMatch;
    score = builder.score;
    similarity = builder.similarity;
  }

  public Boolean getConnectedMatch()
  {
    return connectedMatch;
  }

  public double getScore()
  {
    return score;
  }

  public Double getSimilarity()
  {
    return similarity;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    WifiMatcherMetadata that = (WifiMatcherMetadata) o;

    // Score is compared with Double.compare so that NaN matches NaN, consistent with hashCode
    // hashing its raw bits through doubleToLongBits.
    if (Double.compare(that.score, score) != 0)
    { return false; }
    if (connectedMatch != null ? !connectedMatch.equals(that.connectedMatch) : that
        .connectedMatch != null)
    { return false; }
    return similarity != null ? similarity.equals(that.similarity) : that.similarity == null;

  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // Hashes the fields in the order connectedMatch, score, similarity, which differs from the
    // order in equals but covers exactly the same three fields.
    result = connectedMatch != null ? connectedMatch.hashCode() : 0;
    temp = Double.doubleToLongBits(score);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (similarity != null ? similarity.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "WifiMatcherMetadata{" +
        "connectedMatch=" + connectedMatch +
        ", score=" + score +
        ", similarity=" + similarity +
        '}';
  }

  public static class Builder
  {
    private Boolean connectedMatch;
    private double score;
    private Double similarity;

    public Builder setConnectedMatch(Boolean connectedMatch)
    {
      this.connectedMatch = connectedMatch;
      return this;
    }

    public Builder setScore(double score)
    {
      this.score = score;
      return this;
    }

    public Builder setSimilarity(Double similarity)
    {
      this.similarity = similarity;
      return this;
    }

    public WifiMatcherMetadata build()
    {
      return new WifiMatcherMetadata(this);
    }
  }

}
