package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's per-visit billing input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OnceChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sIsopenoncecharge;
    private Float sOncechargefee;
    private BigDecimal sOncechargefee_big;
    private int sIsopenother2;
    private String sTimeFrame;
    private Float sTimeFrameOncefee;
    private BigDecimal sTimeFrameOncefee_big;
    private Float sOtherTimeFrameOncefee;
    private BigDecimal sOtherTimeFrameOncefee_big;
    private int sIsattachoption;
    private Integer sOverTime;
    private Float sAddOvernightFee;
    private BigDecimal sAddOvernightFee_big;
}
