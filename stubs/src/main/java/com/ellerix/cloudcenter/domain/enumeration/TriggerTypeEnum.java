package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's trigger types of a camera plate event.
 */
@Getter
public enum TriggerTypeEnum {
    视频(1),
    软触发(3);

    private final Integer val;

    TriggerTypeEnum(Integer val) {
        this.val = val;
    }
}
