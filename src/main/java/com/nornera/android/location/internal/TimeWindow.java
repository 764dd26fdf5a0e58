/*
 * Immutable closed span of two millisecond timestamps with value equality. No order between start
 * and end is enforced: if start is after end, contains is false for every time. The hash folds
 * each long's high half into its low half before combining.
 */
package com.nornera.android.location.internal;

/**
 * A span of time between two timestamps in milliseconds.
 */
public class TimeWindow
{
  private final long start;
  private final long end;

  public TimeWindow(long start, long end)
  {
    this.start = start;
    this.end = end;
  }

  /**
   * Both bounds belong to the window.
   */
  public boolean contains(long time)
  {
    // A window from 100 to 200 contains 100 and 200, but not 201.
    return time >= start && time <= end;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TimeWindow that = (TimeWindow) o;

    return start == that.start && end == that.end;
  }

  @Override
  public int hashCode()
  {
    int result = (int) (start ^ (start >>> 32));
    result = 31 * result + (int) (end ^ (end >>> 32));
    return result;
  }
}
