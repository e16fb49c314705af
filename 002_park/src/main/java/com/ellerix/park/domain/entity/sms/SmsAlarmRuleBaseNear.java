/*
 * Adds a day count, a frequency and a daily send time to the shared rule columns; Jackson reads
 * and writes the send time as HH:mm.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.time.LocalTime;

@Getter
@Setter
@ToString(callSuper = true)
@Accessors(chain = true)
public class SmsAlarmRuleBaseNear extends SmsAlarmRuleBase
{
    /**
     * Primitive int, so an unset value is 0 rather than null.
     */
    @TableField("`before_expire_days`")
    protected int beforeExpireDays;

    @TableField("`frequency`")
    protected int frequency;

    @JsonFormat(pattern = "HH:mm")
    @TableField("`send_time`")
    protected LocalTime sendTime;
}
