package com.ellerix.cloudcenter.domain.enumeration;

/**
 * Stand-in for the cloud centre's MOR device protocol versions; an unknown version has index 0.
 */
public enum MorVersionEnum {
    版本1("v1", 1);

    private final String version;
    private final int index;

    MorVersionEnum(String version, int index) {
        this.version = version;
        this.index = index;
    }

    public static int getIndex(String version) {
        for (MorVersionEnum value : values()) {
            if (value.version.equals(version)) {
                return value.index;
            }
        }
        return 0;
    }
}
