/*
 * Null-safe emptiness checks; isBlank also counts whitespace-only strings such as "  " as empty.
 */
package com.ixlefen.meeting.utils;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return (value == null || value.length() == 0);
    }

    public static boolean isBlank(String value) {
        return (value == null || value.trim().length() == 0);
    }
}
