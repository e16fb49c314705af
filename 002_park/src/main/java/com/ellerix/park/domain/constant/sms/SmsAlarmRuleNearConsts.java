/*
 * Trigger frequency codes for near-expiry alarm rules: once (0), daily (1), next time (2).
 */
package com.ellerix.park.domain.constant.sms;

public interface SmsAlarmRuleNearConsts {

    /** 触发频率 */
    /**
     * 触发频率-只触发一次
     */
    Integer FREQUENCY_ONCE = 0;
    /**
     * 触发频率-每天
     */
    Integer FREQUENCY_EVERY = 1;
    /**
     * 触发频率-下次时间
     */
    Integer FREQUENCY_NEXT = 2;
}
