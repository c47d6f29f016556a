package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels for the chat screens. All arguments are millisecond timestamps, read in the device's
 * default time zone.
 */
public class TimeUtil {

    /**
     * Label for a list row: today "HH:mm", yesterday "昨天", this year "MM-dd", otherwise
     * "yyyy-MM-dd". A timestamp of 0 gives "".
     */
    public static String getTimeStrMill(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        Date date = new Date(timeStamp);
        int days = daysBefore(timeStamp);
        if (days == 0) {
            return format("HH:mm", date);
        } else if (days == 1) {
            return "昨天";
        } else if (isThisYear(timeStamp)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * The list label for a time the server sent as text: a number of milliseconds (or of seconds,
     * for values too small to be milliseconds since 1973), or a "yyyy-MM-dd HH:mm:ss" date. Text in
     * neither form is returned as it is.
     */
    public static String getTimeStrMill(String time) {
        if (time == null || time.trim().isEmpty()) {
            return "";
        }
        String value = time.trim();
        try {
            long number = Long.parseLong(value);
            return getTimeStrMill(number < 100000000000L ? number * 1000 : number);
        } catch (NumberFormatException ignored) {
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value);
            return date == null ? value : getTimeStrMill(date.getTime());
        } catch (java.text.ParseException e) {
            return value;
        }
    }

    /**
     * Header above a chat message: the list label with the time of day added for every day but
     * today, e.g. "昨天 13:05" or "03-07 09:30".
     */
    public static String getChatTimeStrMill(long timeStamp) {
        if (timeStamp <= 0) {
            timeStamp = System.currentTimeMillis();
        }
        Date date = new Date(timeStamp);
        int days = daysBefore(timeStamp);
        if (days == 0) {
            return format("HH:mm", date);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", date);
        } else if (isThisYear(timeStamp)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * Relative label for a recent event: "刚刚" under a minute, then minutes and hours ago, and the
     * chat header form from the day before on.
     */
    public static String getTimeStrForChating(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        long diff = System.currentTimeMillis() - timeStamp;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (daysBefore(timeStamp) == 0) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return getChatTimeStrMill(timeStamp);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Whole calendar days between the timestamp's day and today; 0 for today, negative for the
     * future.
     */
    private static int daysBefore(long timeStamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        clearTime(then);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static boolean isThisYear(long timeStamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
