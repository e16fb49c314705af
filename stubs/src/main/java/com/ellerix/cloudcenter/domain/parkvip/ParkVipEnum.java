package com.ellerix.cloudcenter.domain.parkvip;

/**
 * Stand-in for the cloud centre's park VIP product types and their lengths in days.
 */
public enum ParkVipEnum {

    TRIAL(1, 7, "体验7天"),
    MONTH(2, 30, "包月"),
    QUARTER(3, 90, "包季"),
    YEAR(4, 365, "包年");

    private final Integer type;
    private final Integer day;
    private final String desc;

    ParkVipEnum(Integer type, Integer day, String desc) {
        this.type = type;
        this.day = day;
        this.desc = desc;
    }

    public static Integer getDay(Integer type) {
        for (ParkVipEnum value : values()) {
            if (value.type.equals(type)) {
                return value.day;
            }
        }
        return null;
    }

    public static String getDesc(Integer type) {
        for (ParkVipEnum value : values()) {
            if (value.type.equals(type)) {
                return value.desc;
            }
        }
        return null;
    }
}
