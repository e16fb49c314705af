package com.ellerix.cloudcenter.domain.pay;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's types of a no-plate record.
 */
@Getter
public enum NoplateRecordType {
    无牌车(1);

    private final Integer type;

    NoplateRecordType(Integer type) {
        this.type = type;
    }
}
