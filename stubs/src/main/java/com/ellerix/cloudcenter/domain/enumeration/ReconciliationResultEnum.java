package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's results of a park's daily reconciliation.
 */
@Getter
public enum ReconciliationResultEnum {
    对账一致(1),
    对账不一致(2),
    对账文件未上报(3);

    private final Integer result;

    ReconciliationResultEnum(Integer result) {
        this.result = result;
    }
}
