/*
 * Binds the fields inherited from SmsAlarmRuleBaseNear to table ice_sms_alarm_rule_month and
 * declares none of its own.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("`ice_sms_alarm_rule_month`")
public class SmsAlarmRuleMonth extends SmsAlarmRuleBaseNear {

    @Override
    public String toString() {
        return "SmsAlarmRuleMonth(super=" + super.toString() + ")";
    }

}
