package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's data collection modes of a park (park config dataCollection).
 */
@Getter
public enum DataCollectionEnum {
    端云(1),
    端网云(2),
    纯云(3),
    大华(4);

    private final Integer type;

    DataCollectionEnum(Integer type) {
        this.type = type;
    }
}
