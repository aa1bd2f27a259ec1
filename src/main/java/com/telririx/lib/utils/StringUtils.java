/*
 * Emptiness tests that accept null. isBlank also counts " \t" as empty, because trim() removes
 * characters up to U+0020.
 */
package com.telririx.lib.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
