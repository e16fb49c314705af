package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's merchant recharge statistics row.
 */
@Data
public class MerchantRechargeCount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payWayName;
    private BigDecimal rechargePrice;
}
