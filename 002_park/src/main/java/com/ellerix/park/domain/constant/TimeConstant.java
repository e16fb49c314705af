/*
 * Defines duration thresholds counted in seconds (TEN_MINUTE is 10*60 = 600) together with Chinese
 * display labels for the ten duration bands those thresholds bound.
 */
package com.ellerix.park.domain.constant;

public class TimeConstant {
    //10分钟
    public static final long TEN_MINUTE = 10*60L;
    //30分钟
    public static final long THIRTY_MINUTE = 30*60L;
    //一小时
    public static final long ONE_HOUR = 60*60L;
    //二小时
    public static final long TWO_HOUR = 60*60*2L;
    //四小时
    public static final long FOUR_HOUR = 60*60*4L;
    //六小时
    public static final long SIX_HOUR = 60*60*6L;
    //八小时
    public static final long EIGHT_HOUR = 60*60*8L;
    //十小时
    public static final long TEN_HOUR = 60*60*10L;
    //十二小时
    public static final long TWELVE_HOUR = 60*60*12L;

    /**
     * Labels run from under ten minutes up to over twelve hours, and each band matches a pair of
     * thresholds above, e.g. 1-2小时 spans ONE_HOUR (3600) to TWO_HOUR (7200).
     */
    public static final String LT_TEN_MINUTE = "10分钟内";
    public static final String TEN_THIRTY_MINUTE = "10-30分钟";
    public static final String THIRTY_MINUTE_ONE_HOUR = "30-60分钟";
    public static final String ONE_HOUR_TWO_HOUR = "1-2小时";
    public static final String TWO_HOUR_FOUR_HOUR = "2-4小时";
    public static final String FOUR_HOUR_SIX_HOUR = "4-6小时";
    public static final String SIX_HOUR_EIGHT_HOUR = "6-8小时";
    public static final String EIGHT_HOUR_TEN_HOUR = "8-10小时";
    public static final String TEN_HOUR_TWELVE_HOUR = "10-12小时";
    /**
     * This is the only open-ended band; no larger threshold exists, so TWELVE_HOUR (43200) is its
     * lower edge.
     */
    public static final String GT_TWELVE_HOUR = "12小时以上";
}
