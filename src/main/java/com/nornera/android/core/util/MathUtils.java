/*
 * Small numeric helpers for clamping and straight-line evaluation.
 */
package com.nornera.android.core.util;

public final class MathUtils
{
  private MathUtils()
  {
  }

  /**
   * @return value limited to the range [min, max].
   */
  public static double clamp(double value, double min, double max)
  {
    // With min 0 and max 3, value 5 gives min(3, 5) = 3, then max(0, 3) = 3; when min exceeds max,
    // min wins.
    return Math.max(min, Math.min(max, value));
  }

  /**
   * @return slope * x + intercept.
   */
  public static double linear(double slope, double intercept, double x)
  {
    return slope * x + intercept;
  }
}
