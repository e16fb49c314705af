/*
 * Maps one row of the ice_sms_alarm_product table through MyBatis-Plus: an SMS count, a Double
 * price, an integer enable flag, and creation and update times. It has no methods beyond the ones
 * Lombok generates, and its setters return this, so a row can be built in one chain.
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
@TableName("`ice_sms_alarm_product`")
public class SmsAlarmProduct implements Serializable {
    @TableId("`id`")
    protected Long id;

    @TableField("`sms_count`")
    protected Integer smsCount;

    @TableField("`sms_price`")
    protected Double smsPrice;

    @TableField("`enable_flag`")
    protected Integer enableFlag;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`create_time`")
    protected LocalDateTime createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`update_time`")
    protected LocalDateTime updateTime;
}
