package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's natural-day rule input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NaturalChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sFreetime;
    private int sDaynightmaxfeeusing;
    private Float sDaynightmaxfee;
    private Integer sMaxfeetype;
    private BigDecimal sDaynightmaxfee_big;
    private int sBillmethod;
    private int sNoworkBillmethod;
    private int sIsspecialdaycharge;
    private OnceChargeCfgDTO sWork_OnceCharge;
    private DyrationChargeCfgDTO sWork_DyrationCharge;
    private OnceChargeCfgDTO sNoWork_OnceCharge;
    private DyrationChargeCfgDTO sNoWork_DyrationCharge;
}
