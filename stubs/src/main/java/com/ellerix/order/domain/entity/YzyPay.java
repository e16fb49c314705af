package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the order service's Yzy package payment. */
@Data
@TableName("yzy_pay")
public class YzyPay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String tradeNo;
    private String orderNum;
    private Long parkId;
    private Integer payWay;
    private Integer payStatus;
    private BigDecimal paidPrice;
    private BigDecimal packagePrice;
    private String packageId;
    private String yzyOpenId;
    private String openId;
    private String mobileNo;
}
