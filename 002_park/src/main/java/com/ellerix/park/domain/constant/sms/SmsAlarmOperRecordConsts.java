/*
 * Module type codes 1 to 5 for SMS alarm operation records, plus one operation type for status
 * changes; module codes share numbering with send record and template types.
 */
package com.ellerix.park.domain.constant.sms;

public interface SmsAlarmOperRecordConsts {
    /**
     * 设备类型
     */
    Integer MODULE_TYPE_DEVICE = 1;


    /**
     * 月卡会员
     */
    Integer MODULE_TYPE_MONTH = 2;

    /**
     * 高级车辆会员
     */
    Integer MODULE_TYPE_VIP = 3;


    /**
     * 充电桩运营中心
     */
    Integer MODULE_TYPE_PNC_CENTER = 4;


    /**
     * 充电桩收银端
     */
    Integer MODULE_TYPE_PNC_CHARGE = 5;


    /**
     * 操作类型，状态变更
     */
    Integer OPER_TYPE_STATUS = 1;
}
