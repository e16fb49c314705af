package com.ellerix.cloudcenter.domain.charge.detail;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's 24-hour-by-time charge rule with its charge detail.
 */
@Data
public class Charge24HourtimeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isFreetimeOnce;
    private Integer billmethod;
    private ChargeTypeDetail chargeTypeDetail;
}
