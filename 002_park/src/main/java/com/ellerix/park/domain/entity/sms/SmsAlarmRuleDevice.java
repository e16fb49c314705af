/*
 * Binds the offline rule columns to the ice_sms_alarm_rule_device table; its toString also prints
 * inherited fields.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.ToString;

@ToString(callSuper = true)
@TableName("`ice_sms_alarm_rule_device`")
public class SmsAlarmRuleDevice extends SmsAlarmRuleBaseOffline
{
}
