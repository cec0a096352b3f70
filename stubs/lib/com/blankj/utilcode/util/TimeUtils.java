// Stand-in for com.blankj utilcode (served only in an AndroidX form): parses "yyyy-MM-dd HH:mm:ss".
package com.blankj.utilcode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    /** The date, or null when the text is not in "yyyy-MM-dd HH:mm:ss". */
    public static Date string2Date(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
