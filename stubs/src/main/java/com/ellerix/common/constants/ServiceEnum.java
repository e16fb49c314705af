package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared names of services that receive task notifications.
 */
public enum ServiceEnum {
    Data("data");

    private final String type;

    ServiceEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
