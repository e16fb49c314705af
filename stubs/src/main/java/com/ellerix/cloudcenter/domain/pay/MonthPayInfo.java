package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month card renewal data a payment carries (its extraInfo).
 */
@Data
public class MonthPayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parkCode;
    private String plateNum;
    private Long monthId;
    /** 续费月数 */
    private Integer count;
    /** 元 */
    private BigDecimal payMoney;
    private Integer payWay;
    private Integer payChannel;
}
