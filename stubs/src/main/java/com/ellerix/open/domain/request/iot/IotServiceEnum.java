package com.ellerix.open.domain.request.iot;

/** Stand-in for the open service's IoT up-message commands. */
public enum IotServiceEnum {
    heartbeat_report("heartbeat");

    private final String code;

    IotServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
