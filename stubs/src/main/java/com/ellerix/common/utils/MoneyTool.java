package com.ellerix.common.utils;

import java.math.RoundingMode;

/**
 * Stand-in for the platform's shared money conversions.
 */
public final class MoneyTool {

    private MoneyTool() {
    }

    public static String fromYuanToFen(String yuan) {
        return NumberUtils.parseDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
