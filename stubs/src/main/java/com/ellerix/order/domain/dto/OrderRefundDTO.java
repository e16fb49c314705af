package com.ellerix.order.domain.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the order service's order refund list row. */
@Data
public class OrderRefundDTO implements Serializable {
    private Long id;
    private Long parkId;
    private String parkName;
    private String orderNum;
    private String plateNum;
    private Integer carType;
    private BigDecimal refundPrice;
    private Integer refundStatus;
    private String refundReason;
    private String refundFailMsg;
    private String traceNo;
    private Date createTime;
}
