package com.ellerix.park.domain.constant.sms;

/**
 * Source codes start at 1; no value here stands for zero or an unknown source.
 */
public interface SmsAlarmOrderConsts {

    /** 来源 */
    /**
     * 来源 SaaS
     */
    Integer ORDER_SOURCE_SAAS = 1;
    /**
     * 来源 APP
     */
    Integer ORDER_SOURCE_APP = 2;
}
