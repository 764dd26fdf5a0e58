/*
 * Wraps a key string; since equals is not overridden, two consents with the same key stay distinct
 * in a set.
 */
package com.nornera.android.common.private_;

/**
 * A consent the user gave, known by its key.
 */
public class Consent
{
  /**
   * The key of the privacy consent the app gives for its user.
   */
  static final String PRIVACY = "privacy";

  private final String key;

  public Consent(String key)
  {
    this.key = key;
  }

  public String getKey()
  {
    return key;
  }
}
