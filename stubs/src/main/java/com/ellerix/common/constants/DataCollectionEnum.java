package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared data collection modes of a park (park config dataCollection).
 */
public enum DataCollectionEnum {
    端云(1),
    端网云(2),
    纯云(3);

    private final Integer type;

    DataCollectionEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
