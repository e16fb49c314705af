package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paid total of one hour of today.
 */
@Data
public class IncomeCountHourDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String timeRange;
    private BigDecimal totalPaidPrice;
}
