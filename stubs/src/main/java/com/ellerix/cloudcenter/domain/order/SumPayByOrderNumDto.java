package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's payment totals of one earlier order of the same plate.
 */
@Data
public class SumPayByOrderNumDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private Long enterTime;
    private Long exitTime;
    private BigDecimal totalPrice;
    private BigDecimal paidPrice;
}
