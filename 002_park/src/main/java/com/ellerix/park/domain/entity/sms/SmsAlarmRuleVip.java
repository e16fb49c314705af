/*
 * Binds the fields inherited from SmsAlarmRuleBaseNear to table ice_sms_alarm_rule_vip and
 * declares none of its own.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("`ice_sms_alarm_rule_vip`")
public class SmsAlarmRuleVip extends SmsAlarmRuleBaseNear {

    @Override
    public String toString() {
        return "SmsAlarmRuleVip(super=" + super.toString() + ")";
    }

}
