package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's 24-hour rule input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class S24HoursChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer sFreetime;
    private int sDaynightmaxfeeusing;
    private Integer sMaxfeetype;
    private Float sDaynightmaxfee;
    private BigDecimal sDaynightmaxfee_big;
    private Integer sDivisionTime;
    private int sIsOverTimeSet;
    private Integer sFeeSpanTimeStep;
    private Float sFeeSpanRateStep;
    private BigDecimal sFeeSpanRateStep_big;
    private List<S24HoursRateCfgDTO> sRateCfg;
}
