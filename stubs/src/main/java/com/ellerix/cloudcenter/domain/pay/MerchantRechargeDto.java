package com.ellerix.cloudcenter.domain.pay;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid merchant recharge handed to the merchant service.
 */
@Data
public class MerchantRechargeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer merchantId;
    private String tradeNo;
    private String outTradeNo;
    /** 元 */
    private BigDecimal rechargePrice;
    private Integer payWay;
    private Integer payAisle;
}
