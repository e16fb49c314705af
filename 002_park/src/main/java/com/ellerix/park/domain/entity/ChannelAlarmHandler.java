/*
 * Maps ice_channel_alarm_handler with one declared column, a database-generated key, so reads and
 * writes through this class cover only that column.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 通道报警处理记录
 */
@Data
@TableName("ice_channel_alarm_handler")
public class ChannelAlarmHandler implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
}
