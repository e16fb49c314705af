package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's enter/exit direction of a manual car record query.
 */
@Getter
public enum EnexTypeEnum {
    入场(1);

    private final Integer type;

    EnexTypeEnum(Integer type) {
        this.type = type;
    }
}
