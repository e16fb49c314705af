package com.ellerix.park.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 退款相关类
 *
 */
@Data
@AllArgsConstructor
public class RefundDto {

    /**
     * 支付订单号
     */
    private String tradeNo;

    /**
     * 支付状态
     */
    private Integer status;

    /**
     * 退款金额
     */
    private BigDecimal refundPrice;
}
