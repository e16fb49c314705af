package com.ellerix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Stand-in for the platform's shared date helpers; unix times are in seconds, zone is the system default.
 */
public final class DateTools {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final DateTimeFormatter COMPACT_DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private DateTools() {
    }

    public static long unixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Normalises a device time to unix seconds: a 13-digit value is taken as milliseconds and a
     * 14-digit value as yyyyMMddHHmmss; anything else is already in seconds.
     */
    public static Long getUnixTime(Long time) {
        if (time == null) {
            return null;
        }
        int digits = String.valueOf(Math.abs(time)).length();
        if (digits == 13) {
            return time / 1000;
        }
        if (digits == 14) {
            LocalDateTime dateTime = LocalDateTime.parse(String.valueOf(time), COMPACT_DATE_TIME);
            return dateTime.atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        return time;
    }

    public static String getFormat(Date date) {
        return getFormat(DATE_TIME, date);
    }

    public static String getFormat(long millis) {
        return getFormat(new Date(millis));
    }

    public static String getFormat(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date getParse(String text) {
        return getParse(DATE_TIME, text);
    }

    public static Date getParse(String pattern, String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误[" + text + "], 应为" + pattern, e);
        }
    }

    /**
     * Calendar days from the first date to the second; negative when the second is earlier.
     */
    public static int differentDays(Date from, Date to) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    public static String secondToSecondsTime(int seconds) {
        int days = seconds / 86400;
        int hours = seconds % 86400 / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            builder.append(hours).append("小时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            builder.append(minutes).append("分");
        }
        return builder.append(secs).append("秒").toString();
    }

    public static String secondTostring(int seconds) {
        return getFormat(DATE_TIME, new Date(seconds * 1000L));
    }

    public static String secondTostringDate3(int seconds) {
        return getFormat(DATE, new Date(seconds * 1000L));
    }

    /**
     * Unix seconds of the start of the day the date falls on.
     */
    public static int phpCurrentDate(Date date) {
        return (int) toLocalDate(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
