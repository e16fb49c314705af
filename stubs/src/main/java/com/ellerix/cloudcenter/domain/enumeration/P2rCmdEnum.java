package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's robot (P2R) commands.
 */
@Getter
public enum P2rCmdEnum {
    设备认证(1, "auth_device"),
    打印机信息下发(2, "print_info"),
    屏显语音下发(3, "hint");

    private final Integer cmdType;
    private final String cmd;

    P2rCmdEnum(Integer cmdType, String cmd) {
        this.cmdType = cmdType;
        this.cmd = cmd;
    }
}
