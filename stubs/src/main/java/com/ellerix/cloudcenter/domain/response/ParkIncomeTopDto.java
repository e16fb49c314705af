package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's park income ranking row.
 */
@Data
public class ParkIncomeTopDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String parkName;
    private BigDecimal totalIncome;
}
