package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the order service's coupon used on an order. */
@Data
@TableName("order_discount")
public class OrderDiscount implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long regionId;
    private String orderNum;
    private String discountNo;
    private String discountName;
    private Long merchantId;
    private Long merchantDisId;
    private String thirdId;
    private Integer type;

    /** 1 平台(商户), 2 第三方 */
    @com.baomidou.mybatisplus.annotation.TableField("`from`")
    private Integer from;
    /** 0 未使用 */
    private Integer status;
    private Integer delFlag;
    private Integer carStatus;
    private String tradeNo;
    private String amount;
    private Double getAmount;
    private Double deductMoney;
    private Double reduceBalance;
    private Date sendTime;
    private Date useTime;
}
