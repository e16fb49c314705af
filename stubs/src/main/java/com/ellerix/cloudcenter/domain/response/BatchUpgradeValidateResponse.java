package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's check of a batch firmware upgrade.
 */
@Data
public class BatchUpgradeValidateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer upgradableCount;
    private Integer upgradingCount;
}
