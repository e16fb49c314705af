package com.ellerix.cloudcenter.domain.vo.common;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the cloud centre's row of one reconciled payment: the park's bill side and the platform side.
 */
@Data
public class ReconciliationVo implements Serializable {

    private Long id;

    private Long parkId;

    private String reportDate;

    private String tradeNo;

    private String localOrderNum;

    private String orderNum;

    private String plateNum;

    private Integer payChannel;

    private Integer payWay;

    private Integer payTime;

    private BigDecimal localPriceTotal;

    private BigDecimal localPricePaid;

    private BigDecimal localPriceDiscount;

    private BigDecimal localActualCash;

    private BigDecimal localRedpackRet;

    private String pfTradeNo;

    private Integer pfPayTime;

    private Integer pfPayChannel;

    private Integer pfPayWay;

    private BigDecimal totalPrice;

    private BigDecimal paidPrice;

    private BigDecimal discountPrice;

    private BigDecimal actualCash;

    private BigDecimal redpackRet;
}
