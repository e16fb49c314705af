package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's day/night rule input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DayNightChargeCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer sBillmethodday;
    private int sBillmethodnight;
    private int sFreetime;
    private int sDaynightmaxfeeusing;
    private Integer sMaxfeetype;
    private Float sDaynightmaxfee;
    private BigDecimal sDaynightmaxfee_big;
    private String sDaybegin;
    private String sNightbegin;
    private int sDaymaxfeeusing;
    private Float sDaymaxfee;
    private BigDecimal sDaymaxfee_big;
    private int sNightmaxfeeusing;
    private Float sNightmaxfee;
    private BigDecimal sNightmaxfee_big;
    private OnceChargeCfgDTO sDay_OnceCharge;
    private DyrationChargeCfgDTO sDay_DyrationCharge;
    private OnceChargeCfgDTO sNight_OnceCharge;
    private DyrationChargeCfgDTO sNight_DyrationCharge;
}
