/*
 * Maps ice_park_trusteeship rows giving a park's start and end time as java.util.Date values.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 车场托管
 */
@Data
@TableName("ice_park_trusteeship")
public class ParkTrusteeship implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Date startTime;

    private Date endTime;
}
