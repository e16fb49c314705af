/*
 * Names the integers 0, 1 and 2, each exposed through getValue().
 */
package com.ellerix.park.domain.enums;

/**
 * 工单状态
 */
public enum OrderStatus {

    PENDING(0),

    COMPLETED(1),

    RETURNED(2);

    /**
     * Equals ordinal() for every constant, because they are declared in numeric order.
     */
    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
