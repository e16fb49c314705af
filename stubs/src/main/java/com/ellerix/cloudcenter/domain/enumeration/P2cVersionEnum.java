package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's P2C camera protocol versions; an unknown version has index 0.
 */
@Getter
public enum P2cVersionEnum {
    版本1("v1", 1),
    版本2("v2", 2),
    版本3("v3", 3),
    版本4("v4", 4),
    版本5("v5", 5),
    版本6("v6", 6),
    版本7("v7", 7),
    版本8("v8", 8),
    版本9("v9", 9),
    版本10("v10", 10),
    版本11("v11", 11),
    版本12("v12", 12),
    版本13("v13", 13),
    版本14("v14", 14),
    版本15("v15", 15),
    版本16("v16", 16),
    版本17("v17", 17),
    版本18("v18", 18),
    版本19("v19", 19),
    版本20("v20", 20);

    private final String version;
    private final int index;

    P2cVersionEnum(String version, int index) {
        this.version = version;
        this.index = index;
    }

    public static int getIndex(String version) {
        for (P2cVersionEnum value : values()) {
            if (value.version.equals(version)) {
                return value.index;
            }
        }
        return 0;
    }
}
