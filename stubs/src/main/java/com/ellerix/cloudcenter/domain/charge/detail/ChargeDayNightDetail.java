package com.ellerix.cloudcenter.domain.charge.detail;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

/**
 * Stand-in for the cloud centre's day/night charge rule with its day and night details.
 */
@Data
public class ChargeDayNightDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer freetime;
    private Integer isFreetimeOnce;
    private Integer billmethodday;
    private Integer billmethodnight;
    private Integer daynightmaxfeeusing;
    private Float daynightmaxfee;
    private BigDecimal daynightmaxfeeBig;
    private Integer maxFeeType;
    private String daybegin;
    private String nightbegin;
    private Integer daymaxfeeusing;
    private Float daymaxfee;
    private BigDecimal daymaxfeeBig;
    private Integer nightmaxfeeusing;
    private Float nightmaxfee;
    private BigDecimal nightmaxfeeBig;
    private ChargeTypeDetail dailyDetail;
    private ChargeTypeDetail nightlyDetail;
}
