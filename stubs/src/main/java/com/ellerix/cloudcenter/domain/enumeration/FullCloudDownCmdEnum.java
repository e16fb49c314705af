package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's full-cloud (MQTT) down commands: the down service type and the
 * message type sent to the camera.
 */
@Getter
public enum FullCloudDownCmdEnum {
    远程开关闸(3, "gpio_out"),
    屏显信息下发(4, "serial_data"),
    名单下发(7, "white_list_operator"),
    白名单数据查询(9, "white_list_query"),
    名单数据清空(10, "white_list_clear"),
    图片抓拍(29, "snapshot"),
    车队模式下发(32, "fleet_mode"),
    语音勿扰模式下发(33, "serial_data");

    private final Integer cmdType;
    private final String cmd;

    FullCloudDownCmdEnum(Integer cmdType, String cmd) {
        this.cmdType = cmdType;
        this.cmd = cmd;
    }

    public static String getCmd(Integer cmdType) {
        for (FullCloudDownCmdEnum value : values()) {
            if (value.cmdType.equals(cmdType)) {
                return value.cmd;
            }
        }
        return null;
    }
}
