/*
 * Wraps a set of Consent and compares, hashes and prints it by the set of their keys, so two sets
 * with the same keys are equal whatever Consent's own equality is.
 */
package com.nornera.android.common.private_;

import java.util.HashSet;
import java.util.Set;

/**
 * The consents the user has given, compared by their keys.
 */
public class UserConsent
{
  private final Set<Consent> consents;

  public UserConsent(Set<Consent> consents)
  {
    // Kept by reference, so the caller's later edits to the set change equality and hash.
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
    return getKeys().equals(((UserConsent) o).getKeys());
  }

  @Override
  public int hashCode()
  {
    return getKeys().hashCode();
  }

  @Override
  public String toString()
  {
    return "UserConsent{consents=" + getKeys() + '}';
  }

  /**
   * Rebuilt on each call; duplicate keys collapse, so consents with keys a and a match a single a.
   */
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
