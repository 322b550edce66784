/*
 * Decides whether a date lies on today's or yesterday's calendar day, by moving a Calendar for now
 * back whole days and comparing year and day of year.
 */
package brinotix.com.cast.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
  private DateUtils() {
  }

  public static boolean isToday(Date date) {
    return isDaysAgo(date, 0);
  }

  public static boolean isYesterday(Date date) {
    return isDaysAgo(date, 1);
  }

  /**
   * True when date falls on the calendar day that is days before today, in the default time zone.
   */
  private static boolean isDaysAgo(Date date, int days) {
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DAY_OF_YEAR, -days);
    Calendar other = Calendar.getInstance();
    other.setTime(date);
    // Checking the year too stops a date exactly one year back, with the same day of year, from
    // matching.
    return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
        && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
  }
}
