/*
 * Holds the id, park, timestamps and updating user that the SMS alarm rule entities share. It has
 * no @TableName, so each subclass names its own table.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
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
public class SmsAlarmRuleBase implements Serializable
{
    @TableId("`id`")
    protected Long id;

    @TableField("`park_id`")
    protected Long parkId;

    /**
     * FieldStrategy.NEVER leaves create_time out of MyBatis-Plus update statements, so the column
     * keeps the value written on insert.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(value = "`create_time`", updateStrategy = FieldStrategy.NEVER)
    protected LocalDateTime createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`update_time`")
    protected LocalDateTime updateTime;

    @TableField("`update_user`")
    protected String updateUser;
}
