/*
 * Immutable BSSID and SSID pair with null-tolerant value equality, so networks can be compared and
 * kept in hash-based collections even when isValid is false.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.util.Validator;

/**
 * A Wi-Fi network known by its BSSID (the name) and SSID (the value): the key by which scans are
 * compared and the home or work network is kept. Its stored form is WifiNetworkModel.
 */
public class WifiNetwork
{
  private final String name;
  private final String value;

  public WifiNetwork(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * A network counts only with both a BSSID and an SSID.
   */
  public boolean isValid()
  {
    return !Validator.isNullOrEmpty(name) && !Validator.isNullOrEmpty(value);
  }

  /**
   * Both strings are compared exactly and case-sensitively, so a BSSID written in upper case
   * differs from the same BSSID in lower case. Two nulls count as equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WifiNetwork that = (WifiNetwork) o;

    return (name != null ? name.equals(that.name) : that.name == null)
        && (value != null ? value.equals(that.value) : that.value == null);
  }

  @Override
  public int hashCode()
  {
    // Null fields hash as 0 and the same two fields are used as in equals, so equal networks
    // always hash alike.
    return 31 * (name != null ? name.hashCode() : 0) + (value != null ? value.hashCode() : 0);
  }

  @Override
  public String toString()
  {
    return "WifiNetwork{" +
        "name='" + name + '\'' +
        ", value='" + value + '\'' +
        '}';
  }
}
