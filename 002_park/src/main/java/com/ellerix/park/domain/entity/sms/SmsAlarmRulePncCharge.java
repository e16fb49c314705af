/*
 * Binds the fields inherited from SmsAlarmRuleBaseOffline to table ice_sms_alarm_rule_pnc_charge
 * and declares none of its own.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("`ice_sms_alarm_rule_pnc_charge`")
public class SmsAlarmRulePncCharge extends SmsAlarmRuleBaseOffline {

    @Override
    public String toString() {
        return "SmsAlarmRulePncCharge(super=" + super.toString() + ")";
    }

}
