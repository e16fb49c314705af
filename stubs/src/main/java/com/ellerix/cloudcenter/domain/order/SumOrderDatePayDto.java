package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month-card income of one date slot.
 */
@Data
public class SumOrderDatePayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payTime;
    private BigDecimal totalPrice;
    private BigDecimal paidPrice;
    private BigDecimal discountPrice;
}
