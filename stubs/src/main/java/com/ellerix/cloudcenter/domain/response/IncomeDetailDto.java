package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's income detail row.
 */
@Data
public class IncomeDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payDate;
    private BigDecimal totalIncome;
}
