/*
 * Turns a Date into the text used for showing a day.
 */
package com.beldanor.appv2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public class DateTimeUtils {

    /**
     * The day of a date as "yyyy-MM-dd"; an empty text for no date.
     */
    public static String getDate(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is built on every call because SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
