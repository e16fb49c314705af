package com.ellerix.cloudcenter.domain.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's charge rule settings of a park region.
 */
@Data
public class ParkChargeRuleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer freeTime;
}
