package com.ellerix.cloudcenter.domain.charge.dto;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the fee library's charge rule input.
 */
@Data
public class ChargeRuleCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sBilltypecode;
    private Integer sBilltype;
    private NaturalChargeCfgDTO sNaturalCharge;
    private DayNightChargeCfgDTO sDayNightCharge;
    private S24HoursChargeCfgDTO s24HoursCharge;
}
