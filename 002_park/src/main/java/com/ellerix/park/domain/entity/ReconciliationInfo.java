/*
 * Maps ice_reconciliation_info rows. Each row holds the same five amounts twice, under local and
 * platform prefixes, with shared trade, order, plate and payment fields and an integer result.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 对账明细，本地与平台金额逐笔对照
 */
@Data
@TableName("ice_reconciliation_info")
public class ReconciliationInfo implements Serializable {

    @TableId(type = IdType.AUTO)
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

    /**
     * Local and platform fields pair up one to one (total, paid, discount, actual cash, redpack
     * return). Compare each pair with compareTo, since 10.0 and 10.00 differ under equals.
     */
    private BigDecimal localPriceTotal;

    private BigDecimal localPricePaid;

    private BigDecimal localPriceDiscount;

    private BigDecimal localActualCash;

    private BigDecimal localRedpackRet;

    private BigDecimal platformPriceTotal;

    private BigDecimal platformPricePaid;

    private BigDecimal platformPriceDiscount;

    private BigDecimal platformActualCash;

    private BigDecimal platformRedpackRet;

    /**
     * Boxed Integer, so it is null until a value is stored.
     */
    private Integer result;
}
