package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's operation types of a down-send record.
 */
@Getter
public enum SendOperTypeEnum {
    请求(1);

    private final Integer operType;

    SendOperTypeEnum(Integer operType) {
        this.operType = operType;
    }
}
