/*
 * Turns a span into text using only its largest nonzero unit, truncated. formatDurationBetween
 * converts two dates to whole seconds and passes them to formatDuration.
 */
package com.ixlefen.meeting.utils;

import java.util.Date;

public class TimeSpanFormatter {
    /**
     * Despite the name, the input is in seconds and is scaled to milliseconds first. For example,
     * 3,700 gives "1 hrs", 90,061 gives "1 days", and 0 gives "0 secs". A negative input leaves
     * seconds negative, so the result is an empty string.
     */
    public static String formatDuration(long msec) {
        msec *= 1000L;
        long days = msec / 86400000L;
        msec -= days * 86400L * 1000L;
        long hours = msec / 3600000L;
        msec -= hours * 3600L * 1000L;
        long minutes = msec / 60000L;
        msec -= minutes * 60L * 1000L;
        long seconds = msec / 1000L;

        String pattern = "";
        Object[] variable = null;
        if (days > 0) {
            pattern = "%d days";
            variable = new Object[]{days};
        } else if (hours > 0) {
            pattern = "%d hrs";
            variable = new Object[]{hours};
        } else if (minutes > 0) {
            pattern = "%d mins";
            variable = new Object[]{minutes};
        } else if (seconds >= 0) {
            pattern = "%d secs";
            variable = new Object[]{seconds};
        } else {
            return "";
        }
        return String.format(pattern, variable);
    }

    /**
     * Integer division drops sub-second remainders, so 1,999 ms becomes "1 secs".
     */
    public static String formatDurationBetween(Date start, Date end) {
        long duration = end.getTime() - start.getTime();
        duration /= 1000;
        return formatDuration(duration);
    }
}
