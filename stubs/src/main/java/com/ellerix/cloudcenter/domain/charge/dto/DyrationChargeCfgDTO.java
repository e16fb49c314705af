package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's duration billing input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DyrationChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sIsOverTimeSet;
    private Integer sOverTime;
    private Integer sFeeSpanTime;
    private Float sFeeSpanRate;
    private BigDecimal sFeeSpanRate_big;
    private List<StepChargeCfgDTO> sStepChargeCfg;
}
