/*
 * Carries an order number, the refund amount in yuan as a BigDecimal, a reason and an operator
 * name.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单退款参数
 */
@Data
public class OrderRefundParam implements Serializable {

    /**
     * Identifies the order to refund.
     */
    private String orderNum;

    /**
     * 退款金额（元）
     */
    private BigDecimal refundPrice;

    /**
     * 退款原因
     */
    private String reason;

    /**
     * 操作人
     */
    private String userName;
}
