package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the order service's per-region sub-order entity. */
@Data
@Accessors(chain = true)
@TableName("order_son_info")
public class OrderSonInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private String localOrderNum;
    private Long parkId;
    private Long regionId;
    private Integer regionType;
    private String plateNum;
    private String plateNum2;
    private Integer type;
    private Integer carType;
    private Long enterTime;
    private Long exitTime;
    private Long switchTime;
    private Integer serviceStatus;
    private Integer status;
    private Integer oddStatus;
    private Integer hasSon;
    private Integer noneEnterFlag;
    private Integer noneExitFlag;
    private Long orderSonId;
    private String operAccount;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private BigDecimal balancePrice;
}
