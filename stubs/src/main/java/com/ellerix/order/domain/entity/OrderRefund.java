package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the order service's order refund record. */
@Data
@TableName("order_refund")
public class OrderRefund implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String orderNum;
    private Integer carType;
    private String plateNum;
    private String plateColor;
    private Long enterTime;
    private Long exitTime;
    private BigDecimal refundPrice;
    private Integer refundStatus;
    private String refundReason;
    private String refundFailMsg;
    private String traceNo;
    private Date createTime;
    private Date updateTime;
    private Integer deleted;
}
