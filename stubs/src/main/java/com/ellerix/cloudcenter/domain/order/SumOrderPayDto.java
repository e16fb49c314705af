package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's payment totals of a park over a period.
 */
@Data
public class SumOrderPayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal totalPrice;
    private BigDecimal paidPrice;
    private BigDecimal discountPrice;
    private BigDecimal actualCash;
    private BigDecimal redpackRet;
    private Integer totalCount;
}
