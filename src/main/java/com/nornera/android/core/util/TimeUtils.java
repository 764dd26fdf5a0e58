/*
 * Timestamp checks and Calendar helpers built on Calendar.getInstance, which uses the default time
 * zone and locale. The interval checks work on raw millisecond differences. Formatting and parsing
 * lock on the DateFormat passed in, because a DateFormat keeps mutable state while it works and
 * cannot be shared between threads without a lock.
 */
package com.nornera.android.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Checks on stored timestamps and calendar arithmetic. Calendars are in the device's time zone,
 * and the calendar methods return new instances, never changing the ones given.
 */
public final class TimeUtils
{
  private TimeUtils()
  {
  }

  /**
   * @return true when at least interval has passed from last to now.
   */
  public static boolean hasElapsed(long last, long now, long interval)
  {
    // The bound is inclusive: last 1000, now 1500 and interval 500 give 500 >= 500, which is true.
    return now - last >= interval;
  }

  /**
   * @return true when last lies after now, which happens to an elapsed-realtime value saved before
   * a reboot.
   */
  public static boolean isOutOfOrder(long last, long now)
  {
    // Equal times do not count as out of order.
    return last > now;
  }

  /**
   * @return true when the two times are at most tolerance apart, in either order.
   */
  public static boolean isWithinTolerance(long first, long second, long tolerance)
  {
    // First 100, second 70 and tolerance 30 give |70 - 100| = 30, which is within.
    return Math.abs(second - first) <= tolerance;
  }

  public static Calendar newCalendar()
  {
    return Calendar.getInstance();
  }

  public static Calendar toCalendar(long timeMillis)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeMillis);
    return calendar;
  }

  /**
   * @return today at the given hour and minute, with seconds and milliseconds at zero.
   */
  public static Calendar toCalendar(int hourOfDay, int minute)
  {
    Calendar calendar = Calendar.getInstance();
    // Only the time-of-day fields change and the date stays today, so the result may already lie
    // in the past.
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

  public static Calendar addDays(Calendar calendar, int days)
  {
    // Cloning leaves the argument unchanged; adding to DAY_OF_MONTH rolls over months and years,
    // so 31 January plus 1 day gives 1 February.
    Calendar result = (Calendar) calendar.clone();
    result.add(Calendar.DAY_OF_MONTH, days);
    return result;
  }

  /**
   * @return whichever of the two is later; the first when they are equal.
   */
  public static Calendar later(Calendar first, Calendar second)
  {
    // after is strict, so a tie keeps first.
    return second.after(first) ? second : first;
  }

  public static int hourOfDay(long timeMillis)
  {
    // An hour from 0 to 23 in the device's time zone.
    return toCalendar(timeMillis).get(Calendar.HOUR_OF_DAY);
  }

  public static String format(Calendar calendar, DateFormat format)
  {
    // Locking on the format itself serialises every caller that shares the instance.
    synchronized (format)
    {
      return format.format(calendar.getTime());
    }
  }

  /**
   * @return the calendar the text stands for, or null when the format cannot read it.
   */
  public static Calendar parse(String text, DateFormat format)
  {
    try
    {
      synchronized (format)
      {
        // DateFormat.parse(String) reads from the start of the text and may ignore trailing
        // characters; text it cannot read at all throws ParseException, which is mapped to null.
        return toCalendar(format.parse(text).getTime());
      }
    }
    catch (ParseException e)
    {
      return null;
    }
  }
}
