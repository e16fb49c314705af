package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared pay way codes (1 cash, 2 WeChat, 3 Alipay, 4 UnionPay).
 */
public final class PayWayContants {

    public static final int ETC = 5;

    private PayWayContants() {
    }
}
