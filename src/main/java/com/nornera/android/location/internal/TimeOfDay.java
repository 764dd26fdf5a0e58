/*
 * Immutable hour and minute with value equality. No range is checked, so 25:70 is stored as given.
 * The hash is 31 * hour + minute, so 14:30 hashes to 464, and 0:31 and 1:00 share the hash 31
 * while still not being equal.
 */
package com.nornera.android.location.internal;

/**
 * An hour and minute of the day, without a date.
 */
public class TimeOfDay
{
  private final int hour;
  private final int minute;

  public TimeOfDay(int hour, int minute)
  {
    this.hour = hour;
    this.minute = minute;
  }

  public int getHour()
  {
    return hour;
  }

  public int getMinute()
  {
    return minute;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TimeOfDay that = (TimeOfDay) o;

    return hour == that.hour && minute == that.minute;
  }

  @Override
  public int hashCode()
  {
    return 31 * hour + minute;
  }

  @Override
  public String toString()
  {
    return "TimeOfDay{" +
        "hour=" + hour +
        ", minute=" + minute +
        '}';
  }
}
