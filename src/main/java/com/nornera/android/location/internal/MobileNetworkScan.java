/*
 * Pairs a collection of mobile network records with the time they were taken. The collection
 * reference is stored and returned as given, so changes the caller makes to it show up in this
 * object and in its equals and hashCode.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public class MobileNetworkScan
{
  private Collection<MobileNetworkInfo> mobileNetworkInfo;
  private long timestamp;

  public MobileNetworkScan(Collection<MobileNetworkInfo> mobileNetworkInfo, long timestamp)
  {
    this.mobileNetworkInfo = mobileNetworkInfo;
    this.timestamp = timestamp;
  }

  public Collection<MobileNetworkInfo> getMobileNetworkInfo()
  {
    return mobileNetworkInfo;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    MobileNetworkScan that = (MobileNetworkScan) o;

    if (timestamp != that.timestamp)
    { return false; }
    // Equality of the collections follows the collection type's own equals; a List and a Set
    // holding the same items need not compare equal.
    return mobileNetworkInfo != null ? mobileNetworkInfo.equals(that.mobileNetworkInfo) : that
        .mobileNetworkInfo == null;

  }

  @Override
  public int hashCode()
  {
    int result = mobileNetworkInfo != null ? mobileNetworkInfo.hashCode() : 0;
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "MobileNetworkScan{" +
        "mobileNetworkInfo=" + mobileNetworkInfo +
        ", timestamp=" + timestamp +
        '}';
  }
}
