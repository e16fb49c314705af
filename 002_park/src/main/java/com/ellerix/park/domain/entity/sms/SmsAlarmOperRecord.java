/*
 * Maps one row of the ice_sms_alarm_oper_record table through MyBatis-Plus, with chained setters
 * from Lombok, and has no logic of its own. Each row holds a park id, module and operation codes,
 * an integer value, the operator as text, and an operation time that Jackson writes as yyyy-MM-dd
 * HH:mm:ss.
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
@TableName("`ice_sms_alarm_oper_record`")
public class SmsAlarmOperRecord implements Serializable {
    @TableId("`id`")
    protected Long id;

    @TableField("`park_id`")
    protected Long parkId;

    @TableField("`module_type`")
    protected Integer moduleType;

    @TableField("`oper_type`")
    protected Integer operType;

    @TableField("`oper_val`")
    protected Integer operVal;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`oper_time`")
    protected LocalDateTime operTime;

    @TableField("`oper_user`")
    protected String operUser;
}
