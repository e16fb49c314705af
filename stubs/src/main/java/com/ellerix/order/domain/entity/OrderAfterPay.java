package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the order service's pay-after-exit record. */
@Data
@TableName("order_after_pay")
public class OrderAfterPay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer parkId;
    private String orderNum;
    private String plateNum;
    private String tradeNo;
    private Integer requestNum;
    private Integer type;
    private Integer status;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private Date updateTime;
}
