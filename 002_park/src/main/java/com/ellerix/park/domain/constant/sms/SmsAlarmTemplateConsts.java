/*
 * Template type codes 1 to 5 for SMS alarms, numbered like the SMS type codes, covering device,
 * membership expiry and charging-pile offline cases.
 */
package com.ellerix.park.domain.constant.sms;

public interface SmsAlarmTemplateConsts {


    /** 模板类型 */
    /**
     * 模板类型-设备离线
     */
    Integer TYPE_DEVICE_OFFLINE = 1;
    /**
     * 模板类型-月卡会员临期/到期
     */
    Integer TYPE_MONTH_NEAR_EXPIRED = 2;
    /**
     * 模板类型-高级车辆临期/到期
     */
    Integer TYPE_VIP_NEAR_EXPIRED = 3;
    /**
     * 模板类型-离线(充电桩运营中心)
     */
    Integer TYPE_PNC_CENTER_OFFLINE = 4;
    /**
     * 模板类型-离线(充电桩收银端)
     */
    Integer TYPE_PNC_CHARGE_OFFLINE = 5;

}
