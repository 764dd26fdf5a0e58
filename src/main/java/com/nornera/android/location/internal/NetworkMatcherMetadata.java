/*
 * Holds the fixed outcome of one network match: the size of the scan compared, a similarity value
 * and a score. Values are set on the nested Builder and copied once by the private constructor.
 * Scan size and similarity are boxed and can stay null, while score is primitive and reads 0.0 if
 * never set.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class NetworkMatcherMetadata
{

  private Integer scanSize;
  private Double similarity;
  private double score;

  private NetworkMatcherMetadata(Builder builder)
  {
    scanSize = builder.scanSize;
    similarity = builder.similarity;
    score = builder.score;
  }

  public Integer getScanSize()
  {
    return scanSize;
  }

  public Double getSimilarity()
  {
    return similarity;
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

    NetworkMatcherMetadata that = (NetworkMatcherMetadata) o;

    // Score is checked first with Double.compare, which treats NaN as equal to itself and 0.0 as
    // different from -0.0, in line with hashCode hashing its raw bits.
    if (Double.compare(that.score, score) != 0)
    { return false; }
    if (scanSize != null ? !scanSize.equals(that.scanSize) : that.scanSize != null)
    { return false; }
    return similarity != null ? similarity.equals(that.similarity) : that.similarity == null;

  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    result = scanSize != null ? scanSize.hashCode() : 0;
    result = 31 * result + (similarity != null ? similarity.hashCode() : 0);
    temp = Double.doubleToLongBits(score);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "NetworkMatcherMetadata{" +
        "scanSize=" + scanSize +
        ", similarity=" + similarity +
        ", score=" + score +
        '}';
  }

  /**
   * Each setter returns this so calls chain; build may be called more than once, and each call
   * yields a new object from the current values.
   */
  public static class Builder
  {
    private Integer scanSize;
    private Double similarity;
    private double score;

    public Builder setScanSize(Integer scanSize)
    {
      this.scanSize = scanSize;
      return this;
    }

    public Builder setSimilarity(Double similarity)
    {
      this.similarity = similarity;
      return this;
    }

    public Builder setScore(double score)
    {
      this.score = score;
      return this;
    }

    public NetworkMatcherMetadata build()
    {
      return new NetworkMatcherMetadata(this);
    }
  }

}
