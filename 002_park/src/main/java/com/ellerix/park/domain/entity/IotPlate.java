/*
 * Maps ice_iot_plate rows, holding only a generated key and an order number.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 车牌复核记录
 */
@Data
@TableName("ice_iot_plate")
public class IotPlate implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String orderNum;
}
