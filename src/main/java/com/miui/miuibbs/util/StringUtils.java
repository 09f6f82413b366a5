package com.miui.miuibbs.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }
}
