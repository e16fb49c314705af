package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared plate colours, named as the cameras report them.
 */
public enum PlateColorEnum {
    BULE("蓝色"),
    YELLOW("黄色"),
    GREEN("绿色"),
    YELLOW_GREEN("黄绿色");

    private final String desc;

    PlateColorEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
