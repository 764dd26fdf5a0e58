/*
 * Immutable pair of ints with value equality, so it can serve as a key in hash-based maps and
 * sets. Because equals compares getClass, a subclass instance never equals a plain IntPair.
 */
package com.nornera.android.location.internal;

/**
 * Two ints, as an activity code and a transition code (0 enter, any other exit).
 */
public class IntPair
{
  private final int first;
  private final int second;

  public IntPair(int first, int second)
  {
    this.first = first;
    this.second = second;
  }

  public int getFirst()
  {
    return first;
  }

  public int getSecond()
  {
    return second;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IntPair that = (IntPair) o;

    return first == that.first && second == that.second;
  }

  @Override
  public int hashCode()
  {
    // Example: (0, 31) and (1, 0) both hash to 31 but are still unequal.
    return 31 * first + second;
  }

  @Override
  public String toString()
  {
    return "IntPair{" +
        "first=" + first +
        ", second=" + second +
        '}';
  }
}
