/*
 * SMS type codes for send records; values 1 to 5 follow the same numbering as module types in
 * SmsAlarmOperRecordConsts and template types.
 */
package com.ellerix.park.domain.constant.sms;

public interface SmsAlarmSendRecordConsts {

    /**
     * 短信类型-设备离线
     */
    Integer SMS_TYPE_DEVICE_OFFLINE = 1;

    /**
     * 短信类型-月卡会员临期/到期
     */
    Integer SMS_TYPE_MONTH_NEAR_EXPIRED = 2;

    /**
     * 短信类型-高级车辆临期/到期
     */
    Integer SMS_TYPE_VIP_NEAR_EXPIRED = 3;

    /**
     * 短信类型-充电桩运营中心离线
     */
    Integer SMS_TYPE_PNC_CENTER_OFFLINE = 4;

    /**
     * 短信类型-充电桩收银端离线
     */
    Integer SMS_TYPE_PNC_CHARGE_OFFLINE = 5;
}
