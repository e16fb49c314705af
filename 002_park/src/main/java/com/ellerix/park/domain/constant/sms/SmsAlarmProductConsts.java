/*
 * Effective-flag values for SMS alarm products: 1 yes, 0 no.
 */
package com.ellerix.park.domain.constant.sms;

public interface SmsAlarmProductConsts {

    /** 生效标志 */
    /** 生效标志，是 */
    Integer ENABLE_FLAG_YES = 1;
    /** 生效标志，否 */
    Integer ENABLE_FLAG_NO = 0;
}
