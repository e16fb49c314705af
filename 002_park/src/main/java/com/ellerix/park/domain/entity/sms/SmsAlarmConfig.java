/*
 * Maps one row of the ice_sms_alarm_config table through MyBatis-Plus and tracks a per-park SMS
 * quota as three counters. Callers grow the quota with addTotalCount and then call calcCurrCount,
 * because addTotalCount leaves currCount unchanged and it would otherwise stay stale. The *Val
 * getters read each counter with null as zero, so the arithmetic also works on rows whose counters
 * were never set.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Getter
@Setter
@ToString
@Accessors(chain = true)
@TableName("`ice_sms_alarm_config`")
public class SmsAlarmConfig implements Serializable {
    @TableId("`id`")
    protected Long id;

    @TableField("`park_id`")
    protected Long parkId;

    @TableField("`total_count`")
    protected Integer totalCount;

    @TableField("`used_count`")
    protected Integer usedCount;

    @TableField("`curr_count`")
    protected Integer currCount;

    @TableField("`device_enable_flag`")
    protected Integer deviceEnableFlag;

    @TableField("`month_enable_flag`")
    protected Integer monthEnableFlag;

    @TableField("`vip_enable_flag`")
    protected Integer vipEnableFlag;

    @TableField("`pnc_center_enable_flag`")
    protected Integer pncCenterEnableFlag;

    @TableField("`pnc_charge_enable_flag`")
    protected Integer pncChargeEnableFlag;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`create_time`")
    protected LocalDateTime createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`update_time`")
    protected LocalDateTime updateTime;

    /**
     * Returns a primitive int, so a null totalCount reads as 0 instead of failing on unboxing.
     */
    public int getTotalCountVal() {
        return totalCount == null ? 0 : totalCount;
    }

    public Integer getUsedCountVal() {
        return usedCount == null ? 0 : usedCount;
    }

    public Integer getCurrCountVal() {
        return currCount == null ? 0 : currCount;
    }

    /**
     * A null total counts as 0, so adding 50 to an unset row gives 50.
     */
    public SmsAlarmConfig addTotalCount(int count) {
        this.totalCount = getTotalCountVal() + count;
        return this;
    }

    /**
     * Remaining count = total - used, never below zero.
     */
    public SmsAlarmConfig calcCurrCount() {
        // Example: a total of 100 with 30 used gives 70, while an unset total with 5 used gives
        // -5, which the next step raises to 0.
        this.currCount = getTotalCountVal() - getUsedCountVal();
        if (this.currCount < 0) {
            this.currCount = 0;
        }
        return this;
    }
}
