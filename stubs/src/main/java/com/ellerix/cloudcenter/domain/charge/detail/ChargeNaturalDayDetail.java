package com.ellerix.cloudcenter.domain.charge.detail;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's natural-day charge rule with its workday and holiday details.
 */
@Data
public class ChargeNaturalDayDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer freetime;
    private Integer isFreetimeOnce;
    private Integer daynightmaxfeeusing;
    private Float daynightmaxfee;
    private BigDecimal daynightmaxfeeBig;
    private Integer maxFeeType;
    private Integer billmethod;
    private Integer noworkBillmethod;
    private Integer isspecialdaycharge;
    private ChargeTypeDetail workdayDetail;
    private ChargeTypeDetail holidayDetail;
}
