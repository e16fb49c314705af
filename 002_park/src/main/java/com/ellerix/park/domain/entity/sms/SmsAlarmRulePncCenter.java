/*
 * Binds the fields inherited from SmsAlarmRuleBaseOffline to table ice_sms_alarm_rule_pnc_center
 * and declares none of its own.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("`ice_sms_alarm_rule_pnc_center`")
public class SmsAlarmRulePncCenter extends SmsAlarmRuleBaseOffline {

    @Override
    public String toString() {
        return "SmsAlarmRulePncCenter(super=" + super.toString() + ")";
    }

}
