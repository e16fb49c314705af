package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the cloud centre's month card renewal payment result. */
@Data
public class MonthPayRequest implements Serializable {
    private String parkCode;
    private String plateNum;
    private Long monthId;
    /** 续费月数 */
    private Integer count;
    /** 元 */
    private BigDecimal payMoney;
    private Integer payWay;
    private Integer payChannel;
    private String tradeNo;
    private String outTradeNo;
    private Long payTime;
}
