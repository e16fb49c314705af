package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the order service's unpaid (arrears) order. */
@Data
@TableName("order_notpay")
public class OrderNotpay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String orderNum;
    private Long channelId;
    private Long enterTime;
    private Long exitTime;
    private Long lastPayTime;
    private Integer status;
    private BigDecimal totalPrice;
    private BigDecimal paidPrice;
    private BigDecimal discountPrice;
    private String videoId;
    private String evidenceVideo;
}
