package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's kinds of VIP park equities whose use is counted.
 */
@Getter
public enum VipEquitiesEnum {
    滞留车辆推送(1);

    private final Integer type;

    VipEquitiesEnum(Integer type) {
        this.type = type;
    }
}
