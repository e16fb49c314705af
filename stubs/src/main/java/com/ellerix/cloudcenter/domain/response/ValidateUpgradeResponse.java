package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's upgrade check of one device.
 */
@Data
public class ValidateUpgradeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isUpgrade;
    private String reason;
}
