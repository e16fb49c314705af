package com.ellerix.common.utils;

/**
 * Stand-in for the platform's shared string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean contains(CharSequence text, CharSequence search) {
        return org.apache.commons.lang3.StringUtils.contains(text, search);
    }

    public static int getInt(Object value) {
        return NumberUtils.toInt(value);
    }
}
