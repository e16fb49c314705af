package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's pay-way ranking row.
 */
@Data
public class PaywayTopDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String payWayName;
    private BigDecimal totalIncome;
}
