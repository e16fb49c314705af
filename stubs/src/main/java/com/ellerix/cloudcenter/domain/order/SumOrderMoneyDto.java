package com.ellerix.cloudcenter.domain.order;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid total of one park.
 */
@Data
public class SumOrderMoneyDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer parkId;
    private BigDecimal paidPrice;
}
