package com.ellerix.third.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the platform's shared date ranges of statistics and history queries (unix seconds, system zone).
 */
public final class DateRangeUtils {

    private static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter DASH_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private DateRangeUtils() {
    }

    /**
     * Suffixes of the quarterly history tables, "yyyy_q" (e.g. "2024_3"), from the current quarter
     * back to the quarter of the start date, newest first.
     */
    public static List<String> getYearQuarterRangeTableName(Date startDate) {
        LocalDate now = LocalDate.now();
        int lastIndex = now.getYear() * 4 + (now.getMonthValue() - 1) / 3;
        LocalDate start = startDate == null ? now : toLocalDate(startDate);
        int firstIndex = Math.min(start.getYear() * 4 + (start.getMonthValue() - 1) / 3, lastIndex);
        List<String> names = new ArrayList<>();
        for (int index = lastIndex; index >= firstIndex; index--) {
            names.add(index / 4 + "_" + (index % 4 + 1));
        }
        return names;
    }

    /**
     * The given number of days before today, oldest first; format 1 is "yyyy/MM/dd", any other "yyyy-MM-dd".
     */
    public static List<String> getDaysMultiformat(int days, int format) {
        DateTimeFormatter formatter = format == 1 ? SLASH_DAY : DASH_DAY;
        LocalDate today = LocalDate.now();
        List<String> list = new ArrayList<>();
        for (int i = days; i >= 1; i--) {
            list.add(today.minusDays(i).format(formatter));
        }
        return list;
    }

    public static int getDaysOfMonth(Date date) {
        return YearMonth.from(toLocalDate(date)).lengthOfMonth();
    }

    /**
     * The twelve months of the year as "yyyy/MM".
     */
    public static List<String> getMonths(int year) {
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format("%04d/%02d", year, month));
        }
        return months;
    }

    public static int getHour(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).getHour();
    }

    /**
     * Start of the current hour, the given number of hours back.
     */
    public static long getYesterdayHourTime(int hoursBack) {
        return toEpochSecond(LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).minusHours(hoursBack));
    }

    /**
     * Start of the day the given number of days before today.
     */
    public static long getDayTime(int days) {
        return toEpochSecond(LocalDate.now().minusDays(days).atStartOfDay());
    }

    public static long getTodayTime() {
        return getDayTime(0);
    }

    /**
     * Hours of today up to and including the current one.
     */
    public static List<Integer> getCurrentHours() {
        int current = LocalDateTime.now().getHour();
        List<Integer> hours = new ArrayList<>();
        for (int hour = 0; hour <= current; hour++) {
            hours.add(hour);
        }
        return hours;
    }

    /**
     * Start of the hour 23 hours before the current one, so that with the current hour it spans 24 hours.
     */
    public static long get24HourTime() {
        return getYesterdayHourTime(23);
    }

    /**
     * Hours of day of the last 24 hours, oldest first and ending with the current hour.
     */
    public static List<Integer> get24Hours() {
        int current = LocalDateTime.now().getHour();
        List<Integer> hours = new ArrayList<>();
        for (int i = 23; i >= 0; i--) {
            hours.add(Math.floorMod(current - i, 24));
        }
        return hours;
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long toEpochSecond(LocalDateTime dateTime) {
        return dateTime.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
