package com.ellerix.park.domain.constant.sms;

/**
 * 短信提醒配置的常量类
 */
public interface SmsAlarmConfigConsts {

    /**
     * 短信提醒开启状态,是
     */
    Integer ENABLE_YES = 1;
    /**
     * 短信提醒开启状态,否
     */
    Integer ENABLE_NO = 0;


}
