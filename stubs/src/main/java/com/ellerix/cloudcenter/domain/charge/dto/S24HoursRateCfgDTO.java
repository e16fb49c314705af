package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's 24-hour rate span input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class S24HoursRateCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sRecordStatus;
    private Integer sFeeSpanTime;
    private Float sFeeSpanRate;
    private BigDecimal sFeeSpanRate_big;
}
