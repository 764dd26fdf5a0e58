package com.nornera.android.common.private_;

import java.util.HashSet;
import java.util.Set;

/**
 * The consents the user has given, compared by their keys.
 */
public class ScanResult2
{
  private final Set<Consent> consents;

  public ScanResult2(Set<Consent> consents)
  {
    this.consents = consents;
  }

  public Set<Consent> getConsents()
  {
    return consents;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    return getKeys().equals(((ScanResult2) o).getKeys());
  }

  @Override
  public int hashCode()
  {
    return getKeys().hashCode();
  }

  @Override
  public String toString()
  {
    return "ScanResult2{consents=" + getKeys() + '}';
  }

  private Set<String> getKeys()
  {
    Set<String> keys = new HashSet<>();
    for (Consent consent : consents)
    {
      keys.add(consent.getKey());
    }
    return keys;
  }
}
