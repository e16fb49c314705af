package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's results of one reconciled payment.
 */
@Getter
public enum ReconciliationInfoResultEnum {
    对账一致(1),
    对账不一致(2),
    本地有平台无(3),
    平台有本地无(4);

    private final Integer result;

    ReconciliationInfoResultEnum(Integer result) {
        this.result = result;
    }
}
