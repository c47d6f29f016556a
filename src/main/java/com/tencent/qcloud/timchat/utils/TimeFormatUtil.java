/*
 * Formats message timestamps in milliseconds into short US-English labels. getTimeStr picks one
 * format by recency, checking today, then the current week, then the current year.
 * getTimeStrFroChating appends the clock time to that label for anything not from today. All
 * comparisons use Calendar in the device's default time zone.
 */
package com.tencent.qcloud.timchat.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

  public static String getTimeStrFroChating(long time) {
    String timeStr = getTimeStr(time);

    if (isToday(time)) {
      return timeStr;
    }

    Date date = new Date(time);
    // For example, an earlier day this week gives something like "Mon, 02:30 PM", while today
    // gives only "02:30 PM".
    return timeStr + ", " + new SimpleDateFormat("hh:mm aa", Locale.US).format(date);
  }

  public static String getTimeStr(long time) {
    // Zero is treated as no time and yields an empty label.
    if (time == 0) {
      return "";
    }
    try {
      if (isToday(time)) {
        Date date = new Date(time);
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(date);
      } else if (isThisWeek(time)) {
        return getWeek(time);
      } else if (isYear(time)) {
        return getMonth(time);
      } else {
        Date date = new Date(time);
        return new SimpleDateFormat("dd.MM.yy", Locale.US).format(date);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  private static boolean isYear(long time) {
    Calendar date = Calendar.getInstance();
    date.setTime(new Date(time));
    int year = date.get(Calendar.YEAR);
    date.setTime(new Date());
    int yearc = date.get(Calendar.YEAR);
    return year == yearc;
  }

  private static boolean isToday(long time) {
    Calendar date = Calendar.getInstance();
    date.setTime(new Date(time));
    int year = date.get(Calendar.YEAR);
    int month = date.get(Calendar.MONTH);
    int day = date.get(Calendar.DATE);
    date.setTime(new Date());
    int yearc = date.get(Calendar.YEAR);
    int monthc = date.get(Calendar.MONTH);
    int dayc = date.get(Calendar.DATE);
    return year == yearc && month == monthc && day == dayc;
  }

  /**
   * This needs the same year, month and week number, so a day of this week that falls in the
   * previous month does not match and gets the month-day format.
   */
  private static boolean isThisWeek(long time) {
    Calendar date = Calendar.getInstance();
    int dayofYearc = date.get(Calendar.WEEK_OF_YEAR);
    int monthc = date.get(Calendar.MONTH);
    int yearc = date.get(Calendar.YEAR);
    date.setTime(new Date(time));
    int dayofYear = date.get(Calendar.WEEK_OF_YEAR);
    int month = date.get(Calendar.MONTH);
    int year = date.get(Calendar.YEAR);
    return year == yearc && month == monthc && dayofYear == dayofYearc;
  }

  private static String getWeek(long time) {
    Date date = new Date(time);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // DAY_OF_WEEK runs from 1 to 7 starting at Sunday, and getShortWeekdays is indexed the same
    // way with an unused slot 0, so 1 gives "Sun".
    int dayOfweek = calendar.get(Calendar.DAY_OF_WEEK);
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.US);
    String[] weeks = dateFormatSymbols.getShortWeekdays();
    return weeks[dayOfweek];
  }

  private static String getMonth(long time) {
    Date date = new Date(time);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // MONTH is zero-based like the getShortMonths array, so index 2 gives "Mar" and the result
    // reads like "Mar 5".
    int month = calendar.get(Calendar.MONTH);

    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.US);
    String[] weeks = dateFormatSymbols.getShortMonths();

    return weeks[month] + " " + calendar.get(Calendar.DAY_OF_MONTH);
  }
}
