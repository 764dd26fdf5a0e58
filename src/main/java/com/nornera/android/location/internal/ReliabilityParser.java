/*
 * Maps a reliability string to an integer score.
 */
package com.nornera.android.location.internal;

/**
 * Reads the reliability the server gives a place, label, user context or store chain, in the
 * scale of PredictionRateEvent: "high" is 1, "low" -1, anything else (such as "medium", or none) 0.
 */
final class ReliabilityParser
{
  private ReliabilityParser()
  {
  }

  static int parseReliability(String reliability)
  {
    // Calling equals on the constant makes a null input return 0 without throwing. Matching is
    // case-sensitive, so "High" also gives 0.
    if ("high".equals(reliability))
    {
      return 1;
    }
    if ("low".equals(reliability))
    {
      return -1;
    }
    return 0;
  }
}
