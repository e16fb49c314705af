package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the fee library's park charge settings input.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChargeConfigCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sBill_precision;
    private int sFreetime_status;
    private int sIs_filltime;
    private int sOvertime_bill_type;
    private int sIsallowfreetmonce;
    private int sIsnotgetsmallchange;
    private int sSwitch_type;
    private int sChargeVersionNum;
}
