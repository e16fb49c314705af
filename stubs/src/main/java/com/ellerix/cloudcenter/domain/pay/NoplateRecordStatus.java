package com.ellerix.cloudcenter.domain.pay;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's statuses of a no-plate car record.
 */
@Getter
public enum NoplateRecordStatus {
    已入场(1),
    已出场(2);

    private final Integer status;

    NoplateRecordStatus(Integer status) {
        this.status = status;
    }
}
