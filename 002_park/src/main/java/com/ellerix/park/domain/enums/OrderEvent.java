/*
 * Lists the work-order actions, each with a fixed integer code and a Chinese description; find
 * turns a stored code back into its constant.
 */
package com.ellerix.park.domain.enums;

/**
 * 工单事件动作
 */
public enum OrderEvent {
    CREATE_ORDER(0, "创建订单"),
    ACCEPT_ORDER(1, "受理工单"),
    REJECT_ORDER(2, "退回工单"),
    COMPLETE_ORDER(3, "工单完成"),
    CANCEL_ORDER(4, "取消订单"),
    REOPEN_ORDER(5, "重新打开工单");

    private final int value;

    private final String description;

    OrderEvent(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Scans values() in declaration order and returns the first match; an unknown code such as 9
     * yields null, so callers must check the result before use.
     */
    public static OrderEvent find(int value) {
        for (OrderEvent action : OrderEvent.values()) {
            if (action.value == value) {
                return action;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
