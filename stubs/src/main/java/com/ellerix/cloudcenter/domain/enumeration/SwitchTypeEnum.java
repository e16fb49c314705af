package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's barrier switch actions.
 */
@Getter
public enum SwitchTypeEnum {
    开闸(1),
    关闸(2);

    private final Integer type;

    SwitchTypeEnum(Integer type) {
        this.type = type;
    }
}
