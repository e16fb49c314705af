/*
 * Maps ice_park_recovery rows whose start and end are zero-padded yyyy-MM-dd text, so
 * String.compareTo orders them by date.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 车场欠费追缴服务开通记录，起止日期为 yyyy-MM-dd 文本
 */
@Data
@TableName("ice_park_recovery")
public class ParkRecovery implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String startTime;

    private String endTime;
}
