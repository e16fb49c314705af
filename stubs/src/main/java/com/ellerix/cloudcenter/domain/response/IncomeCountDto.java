package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's income totals of parks.
 */
@Data
public class IncomeCountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double totalIncome;
}
