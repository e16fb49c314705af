package com.ellerix.cloudcenter.domain.charge.detail;

import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's 24-hour charge rule with its rate spans.
 */
@Data
public class Charge24HourDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer freetime;
    private Integer isFreetimeOnce;
    private Integer daynightmaxfeeusing;
    private Float daynightmaxfee;
    private BigDecimal daynightmaxfeeBig;
    private Integer maxFeeType;
    private Integer divisionTime;
    private Integer isOverTimeSet;
    private Integer feespantimestep;
    private Float feespanratestep;
    private BigDecimal feespanratestepBig;
    private List<Charge24chargeSet> chargeDetails;
}
