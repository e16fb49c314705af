package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's period step input of duration billing.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StepChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sRecordStatus;
    private Integer sStartTimeModule;
    private Integer sEndTimeModule;
    private Integer sFeeSpanTime;
    private Float sFeeSpanRate;
    private BigDecimal sFeeSpanRate_big;
}
