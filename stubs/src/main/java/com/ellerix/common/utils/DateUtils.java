package com.ellerix.common.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Stand-in for the platform's shared conversions between unix seconds and LocalDateTime (system zone).
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static LocalDateTime toLocalDateTimeOfSecond(Long epochSecond) {
        if (epochSecond == null) {
            return null;
        }
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), ZoneId.systemDefault());
    }

    public static long toEpochSecond(LocalDateTime dateTime) {
        return dateTime.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
