package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's P2C report commands.
 */
@Getter
public enum ReportCmdEnum {
    入场上报("car_enter"),
    离场上报("car_exit");

    private final String cmd;

    ReportCmdEnum(String cmd) {
        this.cmd = cmd;
    }
}
