package com.ellerix.cloudcenter.domain.enumeration;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's screen show types of an enter/exit reply.
 */
@Getter
public enum ShowTypeEnum {
    动态二维码(2),
    文本和二维码(3);

    private final int val;

    ShowTypeEnum(int val) {
        this.val = val;
    }
}
