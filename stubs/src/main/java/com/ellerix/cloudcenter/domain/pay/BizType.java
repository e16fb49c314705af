package com.ellerix.cloudcenter.domain.pay;

import lombok.Getter;

/**
 * Stand-in for the cloud centre's business types of a payment.
 */
@Getter
public enum BizType {
    PARK_PAY(1),
    MONTH_PAY(2),
    PARK_VIP_PAY(3),
    DISCOUNT_PAY(4),
    MONTH_OPEN_PAY(5);

    private final int bizType;

    BizType(int bizType) {
        this.bizType = bizType;
    }
}
