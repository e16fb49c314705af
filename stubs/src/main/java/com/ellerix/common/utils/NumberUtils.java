package com.ellerix.common.utils;

import java.math.BigDecimal;

/**
 * Stand-in for the platform's shared lenient number helpers: null, blank or unparsable values count as zero.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static int toPrimitive(Integer value) {
        return toPrimitive(value, 0);
    }

    public static int toPrimitive(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static long toPrimitive(Long value) {
        return toPrimitive(value, 0L);
    }

    public static long toPrimitive(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static BigDecimal parseDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return Double.isNaN(number) || Double.isInfinite(number) ? BigDecimal.ZERO : new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal decimalAdd(Object... values) {
        BigDecimal sum = BigDecimal.ZERO;
        if (values != null) {
            for (Object value : values) {
                sum = sum.add(parseDecimal(value));
            }
        }
        return sum;
    }

    public static BigDecimal decimalSubtract(Object minuend, Object subtrahend) {
        return parseDecimal(minuend).subtract(parseDecimal(subtrahend));
    }

    public static double parseDouble(Object value) {
        return parseDecimal(value).doubleValue();
    }

    public static float parseFloat(Object value) {
        return parseDecimal(value).floatValue();
    }

    public static Long parseLong(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static double toDouble(Object value) {
        return parseDouble(value);
    }

    public static float toFloat(Object value) {
        return parseFloat(value);
    }

    public static int toInt(Object value) {
        return parseDecimal(value).intValue();
    }
}
