package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared coupon and VIP discount types.
 */
public enum DiscountTypeEnum {
    折扣(1),
    减免时间(2),
    减免金额(3),
    全免(4),
    按天优免(5);

    private final Integer type;

    DiscountTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
