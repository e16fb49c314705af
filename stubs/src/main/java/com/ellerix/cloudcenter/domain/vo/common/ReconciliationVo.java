package com.ellerix.cloudcenter.domain.vo.common;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the cloud centre's platform side of one reconciled payment.
 */
@Data
public class ReconciliationVo implements Serializable {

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
