/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and epoch values and formats the current clock,
 * using three shared static formatters in the default time zone.
 */
package com.telririx.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat orderSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat daySimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Returns epoch seconds (milliseconds divided by 1000, truncated); unparseable text prints the
     * stack trace and yields 0.
     */
    public static long dateToStamp(String data) {
        try {
            Date date = simpleDateFormat.parse(data);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getCurrentDate() {
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Expects milliseconds, unlike dateToStamp's seconds, so a dateToStamp result has to be
     * multiplied by 1000 first.
     */
    public static String orderStampToDate(long timeStamp) {
        return orderSimpleDateFormat.format(new Date(timeStamp));
    }

    public static String today() {
        return daySimpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

}
