package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's P2C down commands: the down service type and the cmd string sent
 * to the camera.
 */
@Getter
public enum P2cDownCmdEnum {
    通道权限下发(1, "channel_rules"),
    车场权限下发(2, "channel_rules"),
    远程开关闸(3, "remote_switch"),
    屏显信息(4, "hint"),
    软触发(5, "soft_trigger"),
    遥控器对应关系(6, "remote_control"),
    月卡(7, "month_card"),
    黑名单下发(8, "blacklist"),
    名单数据查询(9, "list_query"),
    名单数据清空(10, "list_clear"),
    预缴费(11, "prepay"),
    自定义语音屏显配置(12, "ledsound_config"),
    剩余空车位(13, "free_space"),
    入场数据同步(14, "enter_sync"),
    出场数据同步(15, "exit_sync"),
    LCD自定义语音屏显配置(16, "lcd_config"),
    LCD屏显语音信息(17, "lcd_hint"),
    计费规则(18, "charge_rule"),
    VIP车辆(19, "vip_info"),
    批量下发(20, "batch_down"),
    升级指令下发(21, "upgrade"),
    属性配置下发(22, "property_config"),
    属性获取(23, "property_get"),
    OSS配置下发(24, "oss_config"),
    VIP车辆类型(25, "vip_type"),
    访客车辆(26, "visitor_car"),
    储值卡车辆信息(27, "store_card"),
    计费规则与车牌类型对应关系(28, "charge_plate_type"),
    图片抓拍(29, "snapshot"),
    在场车辆查询(30, "inpark_query"),
    在场车辆清除(31, "inpark_clear"),
    车队模式下发(32, "fleet_mode");

    private final Integer cmdType;
    private final String cmd;

    P2cDownCmdEnum(Integer cmdType, String cmd) {
        this.cmdType = cmdType;
        this.cmd = cmd;
    }

    public static String getCmd(Integer cmdType) {
        for (P2cDownCmdEnum value : values()) {
            if (value.cmdType.equals(cmdType)) {
                return value.cmd;
            }
        }
        return null;
    }

    public static Integer getCmdType(String cmd) {
        for (P2cDownCmdEnum value : values()) {
            if (value.cmd.equals(cmd)) {
                return value.cmdType;
            }
        }
        return null;
    }
}
