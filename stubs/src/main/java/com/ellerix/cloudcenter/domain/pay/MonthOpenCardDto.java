package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid month card opening handed to the month card service.
 */
@Data
public class MonthOpenCardDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    /** 多个车牌以逗号分隔 */
    private String plateNum;
    private Long productId;
    private String cardOwner;
    private String phone;
    /** 购买月数 */
    private Integer count;
    /** 元 */
    private BigDecimal payMoney;
    private Integer payWay;
    private Integer payChannel;
    private String tradeNo;
    private String outTradeNo;
    private Long payTime;
}
