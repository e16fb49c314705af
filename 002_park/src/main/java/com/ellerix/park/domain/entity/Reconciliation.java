/*
 * Holds one park's reconciliation for a report date, pairing local count and money totals with the
 * matching platform fields so both sides can be compared; Lombok @Data generates its accessors.
 */
package com.ellerix.park.domain.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 对账统计
 */
@Data
public class Reconciliation {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private Long parkId;

    /**
     * Kept as a String rather than a Date, so its format depends on whoever fills it.
     */
    private String reportDate;

    private Integer localCount;

    private BigDecimal localPriceTotal;

    private BigDecimal localPricePaid;

    private BigDecimal localPriceDiscount;

    private BigDecimal localActualCash;

    private BigDecimal localRedpackRet;

    private Integer platformCount;

    private BigDecimal platformPriceTotal;

    private BigDecimal platformPricePaid;

    private BigDecimal platformPriceDiscount;

    private BigDecimal platformActualCash;

    private BigDecimal platformRedpackRet;

    private Integer result;

    private Date createTime;

    private Date updateTime;
}
