package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's PNC park protocol versions; an unknown version has index 0.
 */
@Getter
public enum PncVersionEnum {
    版本1("v1", 1),
    版本2("v2", 2),
    版本3("v3", 3),
    版本4("v4", 4),
    版本5("v5", 5),
    版本6("v6", 6),
    版本7("v7", 7);

    private final String version;
    private final int index;

    PncVersionEnum(String version, int index) {
        this.version = version;
        this.index = index;
    }

    public static int getIndex(String version) {
        for (PncVersionEnum value : values()) {
            if (value.version.equals(version)) {
                return value.index;
            }
        }
        return 0;
    }
}
