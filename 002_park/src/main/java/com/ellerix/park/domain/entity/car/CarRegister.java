/*
 * Maps ice_car_register rows linking a plate number and a batch code to a park, with a creation
 * Date.
 */
package com.ellerix.park.domain.entity.car;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 车辆登记
 */
@Data
@TableName("ice_car_register")
public class CarRegister implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private String plateNum;

    private String batchCode;

    private Date createTime;
}
