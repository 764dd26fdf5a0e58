/*
 * A value object whose equality and hash depend only on its two bounds, so ranges with equal
 * bounds are interchangeable as map keys or set elements.
 */
package com.nornera.android.core.private_;

/**
 * An immutable range of int values, both bounds included.
 */
public final class ValueRange
{

  private final int min;
  private final int max;

  private ValueRange(int min, int max)
  {
    this.min = min;
    this.max = max;
  }

  public static ValueRange of(int min, int max)
  {
    return new ValueRange(min, max);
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

    ValueRange that = (ValueRange) o;
    return min == that.min && max == that.max;
  }

  @Override
  public int hashCode()
  {
    // Example: ValueRange.of(2, 5) hashes to 31 * 2 + 5 = 67.
    return 31 * min + max;
  }

  @Override
  public String toString()
  {
    return "ValueRange{" + "min=" + min + ", max=" + max + '}';
  }

}
