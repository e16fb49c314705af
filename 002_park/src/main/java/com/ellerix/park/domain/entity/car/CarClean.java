/*
 * Maps ice_car_clean rows. @Builder needs an all-args constructor, and once @NoArgsConstructor is
 * declared Lombok no longer generates one itself, so @AllArgsConstructor supplies it; the no-args
 * constructor serves frameworks that create the object empty.
 */
package com.ellerix.park.domain.entity.car;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 车辆清理记录，入场时间为秒级时间戳
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ice_car_clean")
public class CarClean implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String batchCode;

    private String orderNum;

    /**
     * Seconds, so 1000 times this value gives the milliseconds that new Date(long) expects.
     */
    private Long enterTime;

    private Integer carType;

    private String plateNum;

    private String operator;

    private String enterImage;

    private Integer type;

    private Date createTime;
}
